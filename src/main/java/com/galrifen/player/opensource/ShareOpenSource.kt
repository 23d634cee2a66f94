/*
 * Handles a shared YouTube link. The launching intent's subject extra becomes the share text, and
 * shareUrl must carry a YouTube id, or the activity closes. With an id, overlay permission is
 * checked, or requested under "youtube_share", before sendAndFinish runs. An empty shareUrl does
 * nothing.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback

class ShareOpenSource(type: String, val shareUrl: String) : OpenSourceBase(type) {
    override fun launch(activity: Activity) {
        super.launch(activity)
        var shareText = activity.intent.getStringExtra(Intent.EXTRA_SUBJECT) ?: ""
        if (TextUtils.isEmpty(shareText)) {
            shareText = ""
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            val youtubeId = CommonUtils.extractYoutubeId(shareUrl) ?: ""
            if (TextUtils.isEmpty(youtubeId)) {
                activity.finish()
            } else {
                if (FloatPermissionHelper.canDrawOverlay(activity)) {
                    sendAndFinish(activity, shareUrl, shareText)
                } else {
                    FloatPermissionHelper.showAuthorizationDialog(
                            activity,
                            "youtube_share",
                            object : PermissionCallback {
                                override fun onPermissionCallback(result: Boolean) {
                                    // A grant plays the shared link; a refusal only closes the
                                    // activity.
                                    if (result) {
                                        sendAndFinish(activity, shareUrl, shareText)
                                    } else {
                                        activity.finish()
                                    }
                                }

                            })
                }
            }
        }
    }

    /**
     * Hands off the link with the tag "2_ytb_", then finishes the activity and sends the app to
     * the background through ActivityStack.
     */
    fun sendAndFinish(activity: Activity, url: String, shareText: String) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.playYoutube(activity, activity, url, shareText, "2_ytb_", true)
        activity.finish()
        ActivityStack.getInstance().moveToBackground()
    }
}
