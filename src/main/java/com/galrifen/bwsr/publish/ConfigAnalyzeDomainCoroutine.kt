package com.galrifen.bwsr.publish

import com.galrifen.bs.AppGlobals
import com.galrifen.bwsr.analyze.ExtractResCoroutine
import com.galrifen.bwsr.analyze.UpdateResourceContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun configAnalyzeDomain() {
    // both analyze tasks run on the IO dispatcher, one after the other
    withContext(Dispatchers.IO) { ExtractResCoroutine(AppGlobals.context).invokeSuspend() }
    // Starts only after the extract step returns; an exception there skips this step.
    withContext(Dispatchers.IO, UpdateResourceContinuation(AppGlobals.context))
}

/** The launch block BrowserTask starts: runs [configAnalyzeDomain]. */
class ConfigAnalyzeDomainCoroutine(@Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = configAnalyzeDomain()
}
