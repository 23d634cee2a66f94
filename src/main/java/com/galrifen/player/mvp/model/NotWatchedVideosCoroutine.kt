/*
 * Posts every video from VideoDataManager whose duration exceeds 5000 ms to the notWatched
 * LiveData.
 */
package com.galrifen.player.mvp.model

import com.galrifen.md.datamanager.impl.VideoDataManager

internal suspend fun VideoListModel.notWatchedVideos() {
    val liveData = notWatched
    val allVideos = VideoDataManager.queryAllVideos()
    // A 5000 ms video is dropped and a 5001 ms video is kept.
    val validVideos = allVideos.filter { v -> v.durationTime > 5L * 1000 && v.durationTime != 0L }
    liveData.postValue(validVideos)
}
