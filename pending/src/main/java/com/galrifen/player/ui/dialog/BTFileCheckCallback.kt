/*
 * Forwards each invoked magnet URL to the listener's outer prepareAddTask, passing false first.
 */
package com.galrifen.player.ui.dialog

class BTFileCheckCallback(
    private val listener: BTFileCheckListener
) : (String) -> Unit {

    override fun invoke(magnetUrl: String) {
        listener.outer.prepareAddTask(false, magnetUrl)
    }

}
