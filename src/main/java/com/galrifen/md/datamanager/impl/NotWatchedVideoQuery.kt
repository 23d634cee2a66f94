/*
 * Queries all videos sorted by create time and keeps those whose playback position is within the
 * not-watched threshold.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.MediaConfig as MediaListenerHolder
import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.video.VideoInfo

suspend fun VideoDataManager.queryNotWatchedVideoList(): Collection<VideoInfo> {
    return repository.queryVideoList(
        QueryCondition(
            QueryCondition.QueryType.ALL,
            SortType.CREATE_TIME, true, null
        )
    ).filter {
        // Milliseconds become whole seconds, so 4500 gives 4 and passes a threshold of 5; with no
        // history the position is 0, and with no listener the threshold is 0.
        val position = (it.historyInfo?.currentPos ?: 0L) / 1000
        position <= (MediaListenerHolder.listener?.notWatchedSecond ?: 0)
    }
}
