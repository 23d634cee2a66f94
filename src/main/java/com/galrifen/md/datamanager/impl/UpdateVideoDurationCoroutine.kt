/*
 * Stores a new duration for a video id and, when a row changed, re-reads that record and refreshes
 * the video lists with it.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoInfo

fun VideoDataManager.updateVideoDuration(videoId: String, duration: Long) {
    var videoInfo: VideoInfo? = null
    val videoProxy = VideoRepository.videoProxy
    val count = videoProxy.updateDurationById(videoId, duration)
    // A count of 0 means no row matched the id, so nothing is re-read and nothing is refreshed.
    if (count > 0) {
        videoInfo = videoProxy.findById(videoId)
    }
    if (videoInfo != null) {
        refreshVideosAfterChange(videoInfo!!)
    }
}
