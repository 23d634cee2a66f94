/*
 * Generates update records on the IO dispatcher, then passes the result, which may be null, to
 * ScriptHelper.updateResourceByRecord on the caller's context.
 */
package com.galrifen.bwsr.analyze

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateResource(context: Context) {

    val list = withContext(Dispatchers.IO) { generateUpdateRecord(context) }
    ScriptHelper.updateResourceByRecord(context, list)
}

/** The block configAnalyzeDomain runs after the extract step: [updateResource]. */
class UpdateResourceContinuation(private val context: Context) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the call suspends until the update finishes.
     */
    override suspend fun invoke(scope: CoroutineScope) = updateResource(context)
}
