/*
 * Zero-argument callback that does nothing when invoked.
 */
package com.galrifen.player.ui.dialog

/** Empty callback. */
internal object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
