/*
 * Adapts a result callback to a suspended coroutine, resuming it with true only when the result
 * code is RESULT_OK.
 */
package com.galrifen.feature.xscoped

import android.app.Activity
import android.content.Intent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ActivityResultBooleanListener(private val completion: Continuation<Boolean>) :
    (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
        completion.resume(resultCode == Activity.RESULT_OK)
    }
}
