/*
 * Queries watched videos through VideoDataManager and posts the result unchanged to the watched
 * LiveData.
 */
package com.galrifen.player.mvp.model

import com.galrifen.md.datamanager.impl.VideoDataManager

internal suspend fun VideoListModel.watchedVideos() {
    val liveData = watched
    VideoDataManager.queryWatchedVideos().also { watchedVideoList ->
        liveData.postValue(watchedVideoList)
    }
}
