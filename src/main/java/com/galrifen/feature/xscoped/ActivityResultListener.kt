/*
 * Resumes a suspended coroutine with a pair: whether the result code was RESULT_OK, and the
 * returned Intent, which may be null.
 */
package com.galrifen.feature.xscoped

import android.app.Activity
import android.content.Intent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ActivityResultListener(private val completion: Continuation<Pair<Boolean, Intent?>>) :
    (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
        completion.resume((resultCode == Activity.RESULT_OK) to data)
    }
}
