/*
 * Builds default history records and writes a video's playback state back to storage in the
 * background. updatePlayerVideo launches its work on a one-thread dispatcher, so its coroutines
 * never run on two threads at once. Each run saves the history first, then the extension map, and
 * finally hands the duration update to MediaScope.scope.
 */
package com.galrifen.pl.ui.history

import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.updateVideoDuration
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.utils.getVideoType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object PlayerVideoHelper {

    /**
     * A single worker thread backs every coroutine started by updatePlayerVideo.
     */
    val dispatcher = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory()).asCoroutineDispatcher()

    fun createHistoryInfo(videoInfo: VideoInfo) : VideoHistoryInfo {
        // Only the id, decoderType and videoMode are set here; callers fill in position, enabled
        // flag and play time when they need them.
        return VideoHistoryInfo(videoInfo.id).apply {
            decoderType = 0
            videoMode = 1
        }
    }

    fun updatePlayerVideo(playerUIEntity: PlayerUIEntity): Job {
        val videoInfo = playerUIEntity.videoInfo
        return GlobalScope.launch (dispatcher) {
            if (videoInfo.historyInfo != null) {
                VideoDataManager.saveVideoHistory(videoInfo.historyInfo!!)
            }
            videoInfo.getVideoType().let {
                // For video type 2 the ext entry is blanked before the whole map is written back.
                if (it == 2) {
                    videoInfo.getExtMapInfo()["key_ext_video_type"] = ""
                }
                VideoDataManager.updateVideoExt(videoInfo.id, videoInfo.getExtMapInfo())
            }
            // Id and duration are read here, so the separate launch writes the values as they are
            // at this point.
            val id = videoInfo.id
            val durationTime = videoInfo.durationTime
            // This runs in MediaScope.scope rather than as a child, so cancelling or joining the
            // returned Job does not cover the duration write.
            MediaScope.scope.launch {
                VideoDataManager.updateVideoDuration(id, durationTime)
            }
        }
    }

}
