/*
 * Wraps a Kotlin lambda as a Runnable that invokes it on run.
 */
package com.galrifen.player.ui.views

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
