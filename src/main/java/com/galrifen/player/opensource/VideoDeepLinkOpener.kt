/*
 * Opens an existing video deep link through the inherited openDeepLink, and finishes the activity
 * when the link's path is null or empty.
 */
package com.galrifen.player.opensource

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import com.galrifen.player.bean.DeepLinkInfo

class VideoDeepLinkOpener(type: String, val deepLinkInfo: DeepLinkInfo) : PullUpOpener(type) {

    @SuppressLint("CheckResult")
    override fun launch(activity: Activity) {
        com.didiglobal.booster.instrument.c.logDebug(VideoDeepLinkOpener::class.java.simpleName,
                "open OpenSourceType:$openSourceType")

        if (TextUtils.isEmpty(deepLinkInfo.path)) {
            activity.finish()
            return
        }

        // from keeps the parent's default "2_", since only the type is passed to the parent
        // constructor.
        openDeepLink(deepLinkInfo, activity, from)
    }
}
