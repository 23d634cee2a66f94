/*
 * Turns a pull-up request into a video deep link. launch wraps the url into link info.
 * openDeepLink then builds a source tag, records a pull-up event with it and passes the link to
 * the deep link helper. The activity is finished instead when there is no url.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.galrifen.pl.ui.utils.isLocalPath
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.manager.VideoFolderClassifier
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.EventTracker
import java.net.MalformedURLException
import java.net.URL

open class PullUpOpener(
        openSourceType: String,
        var url: String? = null,
        val from: String = "2_"
) : OpenSourceBase(openSourceType) {

    override fun launch(activity: Activity) {
        super.launch(activity)
        if (url == null) {
            activity.finish()
        } else {
            val deepLinkInfo = DeepLinkInfo()
            deepLinkInfo.path = url
            deepLinkInfo.type = "video"
            deepLinkInfo.extraInfo.from = "pullup"
            openDeepLink(deepLinkInfo, activity, from)
        }
    }

    fun openDeepLink(deepLinkInfo: DeepLinkInfo, activity: Activity, from: String) {
        // Returns without recording an event when the link has no path.
        deepLinkInfo.path ?: return
        val extraInfo = deepLinkInfo.extraInfo
        // The tag is the from prefix plus a suffix. The suffix is the link's own source when set.
        // Otherwise it is the URL host for a path that passes isLocalPath, or a folder name for
        // any other path. For example, prefix "2_" with source "abc" gives "2_abc".
        val sourceFrom = from + if (!TextUtils.isEmpty(extraInfo.source)) {
            extraInfo.source
        } else {
            val path = deepLinkInfo.path!!
            if (path.isLocalPath()) {
                try {
                    val url = URL(path)
                    url.host
                } catch (e: MalformedURLException) {
                    ""
                }
            } else {
                VideoFolderClassifier.getFolderName(path)
            }
        }

        EventTracker.getInstance()
                .logEventPairs("pullup", "from", sourceFrom, "type", "video")

        // The tag is written back into the link info before handoff. Activities that are not
        // AppCompatActivity get the event but no handling.
        extraInfo.from = sourceFrom
        (activity as? AppCompatActivity)?.let {
            DeepLinkHelper.handleDeepLink(it, deepLinkInfo, null)
        }
    }
}
