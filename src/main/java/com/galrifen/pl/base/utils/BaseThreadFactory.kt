/*
 * Makes non-daemon, maximum-priority threads named base-pool-thread-1, -2 and so on. It places
 * them in the security manager's thread group when one is installed, and otherwise in the group of
 * the thread that built the factory.
 */
package com.galrifen.pl.base.utils

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class BaseThreadFactory : ThreadFactory {
    private val threadCounter = AtomicInteger(1)
    private val threadGroup: ThreadGroup
    private val namePrefix: String

    init {
        val s = System.getSecurityManager()
        threadGroup = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
        namePrefix = "base-pool-thread-"
    }

    override fun newThread(r: Runnable): Thread {
        val t = Thread(threadGroup, r, namePrefix + threadCounter.andIncrement, 0)
        if (t.isDaemon)
            t.isDaemon = false
        t.priority = Thread.MAX_PRIORITY
        return t
    }
}
