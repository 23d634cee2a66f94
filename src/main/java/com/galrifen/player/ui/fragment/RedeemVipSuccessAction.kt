/*
 * Callback handed to RedeemVipDialog that first sends the owner's VIP event and then shows
 * RedeemVipSuccessDialog in the owner's child fragment manager.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.ui.dialog.RedeemVipSuccessDialog

class RedeemVipSuccessAction(val ownerRef: RedeemVipPopupClickAction) :
    () -> Unit {
    override fun invoke() {
        ownerRef.ownerRef.owner.sendVipEvent()
        RedeemVipSuccessDialog().show(ownerRef.ownerRef.owner.childFragmentManager, BackPressedAction(this))
    }

}
