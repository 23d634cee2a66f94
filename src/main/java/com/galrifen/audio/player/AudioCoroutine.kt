package com.galrifen.audio.player

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AudioCoroutine {
    /**
     * As a SupervisorJob, one failing launched block cancels neither the scope nor its sibling
     * blocks.
     */
    val job = SupervisorJob()

    private val scopeLazy = lazy {
        // Built on first use; blocks run on the main thread unless the passed context sets another
        // dispatcher.
        CoroutineScope(Dispatchers.Main + CoroutineName("AudioCoroutine") + job)
    }

    private val lockLazy = lazy { Mutex() }

    // Runs the block on the audio scope while holding a shared mutex, so such blocks never overlap.
    fun launchWithLock(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scopeLazy.value.launch(context = context) {
            lockLazy.value.withLock { block() }
        }
}
