/*
 * Holds the process-wide coroutine scopes, each built lazily by ScopeFactory on first access. All
 * of them share one SupervisorJob, so a failing child does not cancel its siblings. Each scope
 * reports uncaught exceptions tagged with its own name.
 */
package com.galrifen.download

import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.ExceptionReporter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.SupervisorJob
object DownloadScopes {
    // top-level job
    val job = SupervisorJob()

    // 所有协程调度器都当作全局单例使用
    private val btScope by lazy(ScopeFactory.btScopeFactory)
    private val m3u8Scope by lazy(ScopeFactory.m3u8ScopeFactory)
    /**
     * lazy runs the factory once, so repeated access reuses a single dispatcher and executor.
     */
    val runScope by lazy(ScopeFactory.runScopeFactory)

    class ScopeExceptionHandler(val name: String) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Reporting happens before the debug rethrow, so the exception is recorded in both modes.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (!ExceptionReporter.shouldSkipReport()) {
                ExceptionReporter.createStatistics(exception, "coroutine")
                    .put("item_type", name)
                    .build()
            }
            // With debug true the exception is rethrown from the handler instead of being
            // swallowed.
            if (DownloadConfig.debug) {
                throw exception
            }
        }
    }

    fun getBtScope2(): CoroutineScope {
        return btScope
    }

    fun getRunScope2(): CoroutineScope {
        return runScope
    }
}
