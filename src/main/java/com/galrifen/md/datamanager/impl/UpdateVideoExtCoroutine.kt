/*
 * Saves the ext map as JSON on the video's row through the repository proxy, logging any exception
 * instead of throwing it.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.GsonUtils
import com.galrifen.md.database.VideoRepository as DatabaseManager

internal class UpdateVideoExtCoroutine(private val videoId: String, private val ext: Map<*, *>) {

    fun run() {
        try {
            DatabaseManager.videoProxy.updateExt(GsonUtils.gson.toJson(ext), videoId)
        } catch (e: Exception) {
            c.logError("xmedia", "updateVideoExt error", e)
        }
        // Runs even when the update failed, and its result is discarded.
        DatabaseManager.videoProxy.findById(videoId)
    }
}
