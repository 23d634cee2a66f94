/*
 * Another no-argument function object with an empty invoke body, usable as a no-op callback.
 */
package com.galrifen.player.ui.fragment

object PlaceholderLambda : () -> Unit {
    override fun invoke() {

    }
}
