/*
 * Decides whether to show the me red point. It is gated by the later-version flag, a remote config
 * switch that defaults to true, and a not-yet-clicked preference. A pending privacy or transfer
 * guide shows it; otherwise it follows the media-manager guide check on the IO dispatcher.
 */
package com.galrifen.player.utils

import com.didiglobal.booster.instrument.c
import com.galrifen.nw.publish.NetworkManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShowMeRedPointCheck {
    suspend fun check(): Boolean {
        if (!GuideUtils.isLaterVersion()) {
            return false
        }
        val remoteConfig = RemoteConfig.instance
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        val isShowMeRedPoint =
            remoteConfig.getPrefs("app_ui", "guide")
                .getBoolean("is_show_me_red_point", true)
        // A debug bucket in 0..99 overrides the bucket from the network manager
        val debugBucket = AudioPreferences.getInt("debug_bucket_id", -1).takeIf { it in 0..99 }
        // The bucket is only logged; it does not affect the result.
        val bucket = debugBucket ?: c.r0(NetworkManager::class.java).getBucket()
        c.logDebug("me_red_point", "getRowBucket() = $bucket  isShowMeRedPoint = $isShowMeRedPoint")
        if (!isShowMeRedPoint) {
            return false
        }
        val clickedRedPoint = AudioPreferences.getBoolean("sp_clicked_red_point", false)
        if (clickedRedPoint) {
            return false
        }
        // Either pending guide is enough to show the point before storage is checked.
        if (GuideUtils.shouldShowPrivacyGuide()) {
            return true
        }
        if (GuideUtils.shouldShowTransferGuide()) {
            return true
        }
        return withContext(Dispatchers.IO) {
            MediaManagerGuideCheck.check()
        }
    }
}
