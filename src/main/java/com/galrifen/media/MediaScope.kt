/*
 * Provides one lazily created IO coroutine scope whose SupervisorJob keeps a failed child from
 * cancelling the others.
 */
package com.galrifen.media

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object MediaScope {

    val job = SupervisorJob()
    private val scopeLazy = lazy {
        CoroutineScope(Dispatchers.IO + CoroutineName("xmedia_io_thread_dispatcher") + job)
    }

    /**
     * The getter is renamed so it does not clash with getScope on the JVM.
     */
    @get:JvmName("scope")
    val scope: CoroutineScope get() = scopeLazy.value

    fun getScope() = scopeLazy.value
}
