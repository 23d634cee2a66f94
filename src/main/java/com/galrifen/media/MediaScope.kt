package com.galrifen.media

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object MediaScope {

    /**
     * SupervisorJob keeps one failed child from cancelling the other jobs in this scope.
     */
    val scope = SupervisorJob()
    private val scopeLazy = lazy {
        CoroutineScope(Dispatchers.IO + CoroutineName("xmedia_io_thread_dispatcher") + scope)
    }

    fun getScope() = scopeLazy.value
}
