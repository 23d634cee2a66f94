/*
 * Builds the list of mostly finished videos. Every history row is joined to its video, the
 * resolved videos are sorted by creation time in ascending order, and then they are filtered by
 * playback progress.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.VideoInfoComparator
import com.galrifen.md.constant.SortType

class WatchedVideoListCoroutine {

    suspend operator fun invoke(): List<VideoInfo> {
        val historyList =
            VideoRepository.historyDao.getAll()
        val videos = VideoDataManager.repository.queryByIds(historyList.map { it.videoId })
        videos.forEach { video ->
            val history =
                historyList.find { it.videoId == video.id }
            // If a video has several history rows, find attaches the first one in historyList.
            video.historyInfo = history
        }

        val list = VideoRepository.resolveVideos(videos.filter {
            it.historyInfo != null
        }).toMutableList()
        list.sortWith(VideoInfoComparator(SortType.CREATE_TIME, true))
        // A video counts as watched once at least 90% of it has been played
        val watchedVideoList = list.filter {
            // For example, position 5400 of a 6000 duration gives 0.9, which passes; a video with
            // no parent folder never passes.
            it.parentFolder.orEmpty().isNotEmpty() && (it.historyInfo?.let { h ->
                h.currentPos.toFloat() / it.durationTime
            } ?: 0f) >= 0.9
        }

        return watchedVideoList
    }
}
