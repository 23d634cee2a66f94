/*
 * Opens the system share chooser with an app link, and opens the coins centre through an in-app
 * deep link. shareApp needs RemoteConfig initialised first. Its link comes from remote config,
 * falls back to SHARE_URL, and always has the device's Android ID appended.
 */
package com.galrifen.player.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

object ShareHelper {

    /**
     * Built once, when the object is first touched, so AppGlobals must already hold a context. The
     * URL ends with an encoded "utm_campaign=", so the ID appended in shareApp becomes the
     * campaign value in the referrer.
     */
    @JvmField
    val SHARE_URL =
        "https://play.google.com/store/apps/details?id=${AppGlobals.getContext().packageName}" + "&referrer=utm_source%3DGP_share%26utm_medium%3Dguidedial%26utm_campaign%3D"

    @JvmStatic
    fun shareApp(context: Context) {
        val remoteConfig = RemoteConfig.instance
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        var shareUrl = remoteConfig
            .getConfig("turntable", "invite")
            .getString("share_url", SHARE_URL)
        val androidId =
            com.didiglobal.booster.instrument.c.r0(HostInfo::class.java).getAndroidId()
        shareUrl += androidId
        com.didiglobal.booster.instrument.c.logDebug("Share", "shareApkLink: $shareUrl")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        // With a package set, the chooser lists only that package's targets; otherwise every app
        // that accepts plain text is offered.
        if (com.google.android.material.internal.c.isAppInstalled(context, "com.whatsapp")) {
            intent.setPackage("com.whatsapp");
        }
        // The message is string resource lj formatted with the full link as its argument.
        intent.putExtra(
            Intent.EXTRA_TEXT, context.getString(R.string.lj, shareUrl)
        )
        context.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.xz)
            )
        )
    }

    /** Opens the coins centre through the app's own page link, as the home entry's default link does. */
    @JvmStatic
    fun openCoinCenter(context: Context) {
        val url = "playit://playerv2/page?url=${context.resources.getResourceEntryName(R.id.action_to_coins_center)}"
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; MainActivity
        // receives the link as the intent data.
        context.startActivity(Intent(context, MainActivity::class.java).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
