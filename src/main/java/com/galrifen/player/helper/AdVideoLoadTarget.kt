package com.galrifen.player.helper

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.player.utils.EventTracker
import java.io.File

/**
 * Receives the ad video file requested by downloadAdVideo.
 */
class AdVideoLoadTarget : SimpleTarget<File>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
    /**
     * Clearing the flag lets a later downloadAdVideo call retry.
     */
    override fun onLoadFailed(drawable: Drawable?) {
        c.logError("DownloadVideoEncryptProcessor","load ad video fail!")
        VideoEncryptProcessor.downloading = false
        EventTracker.getInstance().logEventPairs("ad_video_encrypt",
            "type", "fail",
            "result", VideoEncryptProcessor.adUrl)
    }

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val videoMd5 = CommonUtils.md5OfFile(resource)
        c.logInfo("DownloadVideoEncryptProcessor","load ad video success! md5 = $videoMd5")
        // Cached only when the file's md5 matches the configured md5, ignoring case. On a mismatch
        // nothing is stored and the next call downloads again.
        if (videoMd5 != null && videoMd5.equals(VideoEncryptProcessor.md5, ignoreCase = true) && resource.exists()) {
            VideoEncryptProcessor.cacheFile?.let {
                if (it.exists()) {
                    it.delete()
                }
                resource.copyTo(it)
            }
        }
        // The flag is cleared and "success" logged even on an md5 mismatch.
        VideoEncryptProcessor.downloading = false
        EventTracker.getInstance().logEventPairs("ad_video_encrypt",
            "type", "success",
            "result", VideoEncryptProcessor.adUrl)
    }
}
