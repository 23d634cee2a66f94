/*
 * When invoked, calls showFloatActive(true) on the owner held by its reference.
 */
package com.galrifen.player.ui.fragment

class MainFloatActiveAction(private val ownerRef: MainFragment.FloatActiveCallback) :
    () -> Unit {
    override fun invoke() {
        ownerRef.owner.showFloatActive(true)
    }

}
