/*
 * Popup menu click that reports "enter", closes the menu, then opens RedeemVipDialog in the
 * owner's child fragment manager.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.PopupWindow
import com.galrifen.player.ui.dialog.RedeemVipDialog

class RedeemVipPopupClickAction(
    private val currentMenu: PopupWindow,
    val ownerRef: PopupFragmentHolder,
) : (View) -> Unit {
    override fun invoke(view: View) {
        RedeemVipDialog.reportAction("enter")
        currentMenu.dismiss()
        RedeemVipDialog().show(ownerRef.owner.childFragmentManager, RedeemVipSuccessAction(this))
    }

}
