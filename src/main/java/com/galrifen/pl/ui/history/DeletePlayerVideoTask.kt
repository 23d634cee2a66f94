/*
 * Removes a video's stored record through VideoDataManager, but only when the given VideoInfo
 * carries history information.
 */
package com.galrifen.pl.ui.history

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager

class DeletePlayerVideoTask(private val videoInfo: VideoInfo) {
    suspend fun run() {
        if (videoInfo.historyInfo != null) {
            VideoDataManager.removeVideos(videoInfo.id)
        }
    }
}
