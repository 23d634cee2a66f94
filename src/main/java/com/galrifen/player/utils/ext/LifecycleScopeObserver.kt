/*
 * Cancels a coroutine scope and unregisters itself once the observed lifecycle is destroyed.
 */
package com.galrifen.player.utils.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class LifecycleScopeObserver(
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // DESTROYED is the lowest state, so the test matches DESTROYED alone. It reads the
        // lifecycle field, not source.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            scope.cancel()
        }
    }
}
