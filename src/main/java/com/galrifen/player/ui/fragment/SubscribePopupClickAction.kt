/*
 * Popup menu click that closes the menu and asks BillingManager to query purchases. The result
 * goes to SubscribeResultCallback, which reaches the owner through this public ownerRef.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.PopupWindow
import com.galrifen.player.manager.BillingManager

class SubscribePopupClickAction(
    private val currentMenu: PopupWindow,
    val ownerRef: PopupFragmentHolder,
) : (View) -> Unit {
    override fun invoke(view: View) {
        currentMenu.dismiss()
        BillingManager.instance.queryPurchases(SubscribeResultCallback(this))
    }

}
