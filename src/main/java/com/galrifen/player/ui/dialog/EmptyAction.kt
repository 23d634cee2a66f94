/*
 * Zero-argument callback whose invocation has no effect.
 */
package com.galrifen.player.ui.dialog

/** Empty callback. */
internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
