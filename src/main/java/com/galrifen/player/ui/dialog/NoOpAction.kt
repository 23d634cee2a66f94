package com.galrifen.player.ui.dialog

/** Empty callback. */
internal object NoOpAction : () -> Unit {
    /**
     * Invoking it has no effect; fits any () -> Unit parameter.
     */
    override fun invoke() {
        // empty
    }
}
