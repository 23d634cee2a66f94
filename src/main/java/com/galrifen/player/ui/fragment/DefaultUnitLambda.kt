/*
 * Shared no-argument function object whose invoke does nothing, for use as an empty callback.
 */
package com.galrifen.player.ui.fragment

object DefaultUnitLambda : () -> Unit {
    override fun invoke() {
    }
}
