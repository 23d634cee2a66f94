/*
 * A function object that does nothing, passed where a Unit callback is required.
 */
package com.galrifen.player.music.viewmodel

object EmptyUnitProvider : () -> Unit {
    override fun invoke() {
    }
}
