/*
 * Adapts a Kotlin lambda into a Runnable that invokes it when run.
 */
package com.galrifen.au.player.ui.widget

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
