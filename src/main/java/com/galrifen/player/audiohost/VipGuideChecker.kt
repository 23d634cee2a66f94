package com.galrifen.player.audiohost

import android.app.Activity
import android.content.Context
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.publish.DownloadGuard
import com.galrifen.player.helper.VideoToAudioQuota
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.dialog.VipGuideDialog

/**
 * Lets VIP users (subscribed or redeemed) and the day's free conversions (VideoToAudioQuota) through; anyone else gets the VIP guide (subscribe or redeem with coins), which
 * runs onAllowed when they take one of its ways.
 */
class VipGuideChecker : DownloadGuard {
    override fun check(context: Context, onAllowed: () -> Unit): Boolean {
        if (BillingManager.instance.hasVipAccess() || VideoToAudioQuota.isVideoToAudioAllowed()) return true
        if (context is Activity) VipGuideDialog(context, R.string.mv, R.string.mp3_vip_desc, "mp3_convert", "vip", onAllowed).show()
        return false
    }
}
