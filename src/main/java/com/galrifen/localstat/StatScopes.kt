/*
 * Supplies the coroutine scope for the statistics code. Every launch runs on one dedicated thread,
 * under a supervisor job, with a handler that drops failures.
 */
package com.galrifen.localstat

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object StatScopes {

    /**
     * A SupervisorJob keeps one failed launch from cancelling the others.
     */
    val job = SupervisorJob()

    /**
     * With a single thread, blocks launched here run one at a time, so cache and database work
     * never run in parallel.
     */
    val dispatcher =
            Executors.newSingleThreadExecutor(DispatcherThreadFactory).asCoroutineDispatcher()

    val runScope by lazy { CoroutineScope(dispatcher + job + ExceptionHandler()) }

    class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures in statistics work are ignored.
        }
    }

    private object DispatcherThreadFactory : ThreadFactory {
        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "local_stat_thread_dispatcher")
        }
    }
}
