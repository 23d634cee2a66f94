/*
 * Looks up one video's stored playback history by its id; the result is null when none is found.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.VideoRepository

class SelectHistoryCoroutine(val videoId: String) {

    suspend operator fun invoke(): VideoHistoryInfo? =
        VideoRepository.historyProxy.findByVideoId(videoId)
}
