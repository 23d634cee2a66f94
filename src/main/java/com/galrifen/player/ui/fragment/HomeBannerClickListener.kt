/*
 * Click handler for the home banner, chosen by type: 0 opens the banner's remotely configured deep
 * link and 1 closes the banner. Both paths read the deeplink_url string of the
 * app_ui/home_banner_active remote config and send the same analytics event, with act set to click
 * or close and type set to 3. Each config read is preceded by an init check on the remote config
 * state. Any other type does nothing.
 */
package com.galrifen.player.ui.fragment

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.recg.InitChecker
import com.galrifen.recg.RemoteConfig

class HomeBannerClickListener(private val type: Int, private val fragment: VideoHomeFragment)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                InitChecker.checkState(RemoteConfig.initState, "please call init method first")
                val deepLink = Uri.parse(
                    RemoteConfig
                        .getFunction("app_ui", "home_banner_active").getString("deeplink_url", "")
                )
                val deepLink2 = DeepLinkHelper.parseDeepLink(deepLink, "home_banner")
                // The click is tracked and routed only when the helper returns a non-null link, so
                // a rejected or empty URL makes the tap do nothing. The parent must be a
                // MainFragment, or the cast throws.
                if (deepLink2 != null) {
                    InitChecker.checkState(RemoteConfig.initState, "please call init method first")
                    AnalyticsHelper.getInstance().recordEvents(
                        "OM_manager_action",
                        "act",
                        "click",
                        "source_path",
                        RemoteConfig.getFunction("app_ui", "home_banner_active")
                            .getString("deeplink_url", ""),
                        "type",
                        "3"
                    )
                    (fragment.parentFragment as MainFragment).handleDeepLink(deepLink2)
                }
            }
            1 -> {
                // The banner is hidden before the head views are refreshed, and the close time is
                // then saved in epoch milliseconds under is_home_banner_close_time.
                fragment.requireView().findViewById<FrameLayout>(R.id.k3).visibility = View.GONE

                fragment.refreshNestedHeadViewVisibility()
                AudioPreferences.putLong2(
                    "is_home_banner_close_time",
                    System.currentTimeMillis()
                )
                InitChecker.checkState(RemoteConfig.initState, "please call init method first")
                AnalyticsHelper.getInstance().recordEvents(
                    "OM_manager_action",
                    "act",
                    "close",
                    "source_path",
                    RemoteConfig.getFunction("app_ui", "home_banner_active")
                        .getString("deeplink_url", ""),
                    "type",
                    "3"
                )
            }
        }
    }
}
