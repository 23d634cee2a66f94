package com.galrifen.player.ui.fragment

class BackPressedAction(private val ownerRef: RedeemVipSuccessAction) :
    () -> Unit {
    override fun invoke() {
        // Walks three holders up to reach the fragment that handles back.
        ownerRef.ownerRef.ownerRef.owner.onBackPressed()
    }

}
