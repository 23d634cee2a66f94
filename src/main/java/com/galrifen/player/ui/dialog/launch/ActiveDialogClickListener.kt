/*
 * Routes taps on ActiveDialog's two views by the index given when each listener was built. Index 0
 * logs a click event carrying the configured deep link, passes that link to the dialog's
 * activeClickListener and dismisses. Index 1 only dismisses, and any other index does nothing.
 */
package com.galrifen.player.ui.dialog.launch

import android.view.View
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

class ActiveDialogClickListener(private val index: Int, private val dialog: ActiveDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> {
                FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
                AnalyticsHelper.getInstance().recordEvents(
                    "OM_manager_action",
                    "act", "click",
                    "source_path", RemoteConfig.instance.getConfig("app_ui", "home_dialog_active")
                        .getString("deeplink_url", ""),
                    "type", "4"
                )

                FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
                // The deep link is read again here rather than cached, so it reflects the remote
                // config at the moment of the tap.
                dialog.activeClickListener?.invoke(RemoteConfig.instance.getConfig("app_ui",
                    "home_dialog_active").getString("deeplink_url", ""))
                // Dismissed after the callback returns, so the callback runs while the dialog is
                // still showing.
                dialog.dismiss()

            }
            1 -> {
                dialog.dismiss()

            }
        }
    }
}
