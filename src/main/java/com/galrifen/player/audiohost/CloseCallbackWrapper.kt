/*
 * Wraps a no-argument callback in its own function object and calls it unchanged.
 */
package com.galrifen.player.audiohost

class CloseCallbackWrapper(val callback: () -> Unit): () -> Unit {

    override fun invoke() {
        callback.invoke()
    }
}
