/*
 * Provides one process-wide coroutine scope on the main dispatcher, named browser_scope and built
 * lazily on the first launch. Its SupervisorJob keeps a failing child from cancelling its
 * siblings, and instance.launchInScope passes context, start mode and block straight to launch.
 */
package com.galrifen.bwsr.helper

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class BrowserCoroutineScope {

    companion object {

        val instance = BrowserCoroutineScope()

        /**
         * Shared by every coroutine launched here, so cancelling this job stops all of them and
         * later launches too.
         */
        val supervisorJob = SupervisorJob()

        private val scope = lazy {
            CoroutineScope(Dispatchers.Main + CoroutineName("browser_scope") + supervisorJob)
        }
    }

    fun launchInScope(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) = scope.value.launch(context, start, block)
}
