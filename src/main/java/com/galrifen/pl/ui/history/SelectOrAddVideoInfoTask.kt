/*
 * Finds the stored video that matches a player entity's file path and title, then merges the
 * player's current metadata, history and extension data into it. The merged record is saved, and
 * the result is reported back on the main thread. Database lookups run on Dispatchers.IO. The
 * callback receives null when the lookup finds no stored video.
 */
package com.galrifen.pl.ui.history

import com.galrifen.base.utils.toPlayerUIEntity
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.SelectDetailCoroutine
import com.galrifen.md.datamanager.impl.SelectHistoryCoroutine
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.utils.getVideoType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectOrAddVideoInfoTask(
    private val entity: PlayerUIEntity,
    private val callback: (PlayerUIEntity?) -> Unit
) {
    suspend fun run() {
        val filePath = entity.getFilePath()
        val videoTitle = entity.videoInfo.title
        val time = Ref.LongRef()
        // The current time is passed to SelectDetailCoroutine inside a mutable reference holder.
        time.element = System.currentTimeMillis()
        val videoEntity = withContext(Dispatchers.IO) {
            SelectDetailCoroutine(filePath, videoTitle, time)()
        }
        videoEntity?.apply {
            // The player's title and duration replace the stored ones only when they are set,
            // while the audio and thumbnail paths are always copied, even when they are null.
            if (!entity.videoInfo.title.isNullOrEmpty()) {
                title = entity.videoInfo.title
            }
            audioPath = entity.videoInfo.audioPath
            if (entity.videoInfo.durationTime > 0) {
                durationTime = entity.videoInfo.durationTime
            }
            thumbnailPath = entity.videoInfo.thumbnailPath
            // With no attached history, the stored history is loaded or a default one is made,
            // then it is reset to position 0, enabled and stamped with the current play time.
            if (historyInfo == null) {
                val history = withContext(Dispatchers.IO) {
                    SelectHistoryCoroutine(entity.videoInfo.id)()
                }
                historyInfo = history ?: PlayerVideoHelper.createHistoryInfo(this)
                historyInfo?.currentPos = 0
                historyInfo?.isEnable = true
                historyInfo?.playTime = System.currentTimeMillis()
            }
            // The player's audio track choice replaces the stored one only when it is non-empty.
            entity.videoInfo.historyInfo?.audioTrackId?.apply {
                if (this.isNotEmpty()) {
                    historyInfo?.audioTrackId = entity.videoInfo.historyInfo?.audioTrackId
                }
            }
            val extMapInfo = getExtMapInfo()
            val playUIExtMapInfo = entity.videoInfo.getExtMapInfo()
            // Player ext entries overwrite stored entries that have the same key.
            if (playUIExtMapInfo?.isNotEmpty() == true) {
                extMapInfo.putAll(playUIExtMapInfo)
            }
            // a position within 1.5 s of the end starts playback from the beginning
            if (durationTime > 0) {
                // For example, a duration of 60000 ms and a saved position of 58600 gives 58600 >=
                // 58500, so the position resets to 0.
                if (historyInfo!!.currentPos >= durationTime - 1500) {
                    historyInfo!!.currentPos = 0
                }
            }
            this@apply.getVideoType().let {
                if (it == 2) {
                    extMapInfo["key_ext_video_type"] = ""
                }
                this@apply.putExtMapInfo(extMapInfo)
            }
            // The history is saved before the video row is updated and the video lists are
            // refreshed.
            VideoDataManager.saveVideoHistory(historyInfo!!)
            VideoRepository.videoProxy.update(this@apply)
            VideoDataManager.refreshVideosAfterChange(this@apply)
        }
        if (videoEntity != null && videoEntity.historyInfo == null) {
            videoEntity.historyInfo = PlayerVideoHelper.createHistoryInfo(videoEntity)
        }
        withContext(Dispatchers.Main) {
            callback(videoEntity?.toPlayerUIEntity())
        }
    }


}
