/*
 * Builds the download coroutine scopes, choosing the kind by the index set in the constructor.
 * Every scope joins DownloadScopes.job and gets a ScopeExceptionHandler named after it. Each
 * invoke creates a fresh executor for indices 0 and 1, so callers go through the lazy properties
 * in DownloadScopes to keep one instance.
 */
package com.galrifen.download

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

class ScopeFactory(
    private val index: Int
) : () -> CoroutineScope {
    companion object {
        val btScopeFactory = ScopeFactory(0)
        val m3u8ScopeFactory = ScopeFactory(1)
        val runScopeFactory = ScopeFactory(2)
    }

    override fun invoke(): CoroutineScope {
        return when (index) {
            0 -> {
                // Index 0 runs all bt work on one dedicated thread, which keeps its tasks in
                // sequence.
                val btExecutor = Executors.newSingleThreadExecutor(BtDispatcherThreadFactory.INSTANCE)
                btExecutor.asCoroutineDispatcher()
                    .plus(DownloadScopes.job).plus(DownloadScopes.ScopeExceptionHandler("btScope"))
                    .let {
                        CoroutineScope(it)
                    }
            }
            1 -> {
                // Index 1 uses a pool fixed at one thread, named for m3u8 work.
                val m3u8Executor = Executors.newFixedThreadPool(1, M3u8ThreadFactory())
                m3u8Executor.asCoroutineDispatcher().plus(CoroutineName("download_m3u8_thread_dispatcher"))
                    .plus(DownloadScopes.job).plus(DownloadScopes.ScopeExceptionHandler("m3u8Scope"))
                    .let {
                        CoroutineScope(it)
                    }
            }
            2 -> {
                // Index 2 shares the library's IO dispatcher, so it creates no executor of its
                // own.
                Dispatchers.IO.plus(CoroutineName("download_io_thread_dispatcher"))
                    .plus(DownloadScopes.job).plus(DownloadScopes.ScopeExceptionHandler("runScope"))
                    .let {
                        CoroutineScope(it)
                    }
            }
            else -> throw NullPointerException()
        }
    }
}
