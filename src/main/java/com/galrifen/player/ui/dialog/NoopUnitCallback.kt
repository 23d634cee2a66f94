/*
 * Shared callback that does nothing, for places that require a function with no arguments.
 */
package com.galrifen.player.ui.dialog

internal object NoopUnitCallback : () -> Unit {
    override fun invoke() {}
}
