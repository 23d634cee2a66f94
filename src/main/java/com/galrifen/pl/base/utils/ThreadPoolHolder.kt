package com.galrifen.pl.base.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The shared background pool that callers turn into a coroutine dispatcher.
 */
object ThreadPoolHolder {
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool(BaseThreadFactory()) }

    @JvmStatic
    fun getExecutor(): ExecutorService = pool
}
