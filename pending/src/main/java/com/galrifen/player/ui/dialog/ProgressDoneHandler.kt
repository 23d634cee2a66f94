/*
 * Callback that calls setDone(false) on the outer object for successful items only; failures do
 * nothing.
 */
package com.galrifen.player.ui.dialog

internal class ProgressDoneHandler(private val owner: ProgressDoneHolder) : (Int, Boolean) -> Unit {
    override fun invoke(index: Int, success: Boolean) {
        if (success) {
            owner.outer.setDone(false)
        }
    }
}
