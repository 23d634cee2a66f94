/*
 * Handles taps for AdTipDialog by index. Index 0 logs "upgrade" and either opens the subscription
 * screen for non-VIP users or shows a toast to VIP users. Index 1 logs "got_it" and dismisses.
 * Index 2 cancels the dialog so that AdTipDialog.onCancel logs the close event.
 */
package com.galrifen.player.ui.dialog.launch

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.fragment.SubscriptionFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

class AdTipDialogClickListener(private val index: Int, private val fragment: AdTipDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> {
                // Dismisses before any navigation, and with state loss allowed, so this does not
                // throw if the activity has already saved its state.
                fragment.dismissAllowingStateLoss()
                EventTracker.getInstance().logEvent("ad_inform", "act", "upgrade")
                if (!BillingManager.instance.hasVipAccess()) {
                    EventTracker.getInstance().logEventPairs("app_subscription_action",
                        "act", "sub_icon_click",
                        "from", "launch_tip")
                    // Arguments tag the source as "me_sub_banner", while the event above says
                    // "launch_tip".
                    fragment.findNavController().navigateSafe(
                        R.id.action_subscription,
                        SubscriptionFragment.createArguments("me_sub_banner")
                    )
                } else {
                    ToastUtils.showToast(fragment.getString(R.string.a60))
                }
            }
            1 -> {
                EventTracker.getInstance().logEvent("ad_inform", "act", "got_it")
                fragment.dismiss()
            }
            2 -> {
                // cancel() rather than dismiss() sends this through onCancel. If the dialog is
                // already null, nothing happens and no event is logged.
                fragment.dialog?.cancel()
            }
        }
    }

}
