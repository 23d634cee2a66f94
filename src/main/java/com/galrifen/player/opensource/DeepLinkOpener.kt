/*
 * Opens an audio deep link. It resolves the link's path to audio info, then either streams that
 * audio with the link's referrer or opens it locally under a display title.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.text.TextUtils
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.utils.MediaTypeUtils

class DeepLinkOpener(type: String, val deepLinkInfo: DeepLinkInfo) : OpenMusic(type) {

    override fun launch(activity: Activity) {
        com.didiglobal.booster.instrument.c.logDebug(DeepLinkOpener::class.java.simpleName,
                "open OpenSourceType:$openSourceType")
        // When the link's title is null or empty, its path is used as the title instead.
        var title = deepLinkInfo.title
        if (TextUtils.isEmpty(title)) {
            title = deepLinkInfo.path
        }

        deepLinkInfo.path?.let {
            val audioInfo = MediaTypeUtils.findAudioInfo(it)
            // Nothing is opened when the path is null or no audio info is found for it. The title
            // is applied only on the local branch.
            audioInfo?.let { info ->
                if (deepLinkInfo.isNetworkStream) {
                    playAudio(info, activity, fromSource, deepLinkInfo.extraInfo.referrer)
                } else {
                    info.audioInfo?.title = title
                    openAudio(info, activity, fromSource)
                }
            }
        }
    }
}
