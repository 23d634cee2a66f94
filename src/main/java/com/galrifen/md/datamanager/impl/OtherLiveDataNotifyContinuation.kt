/*
 * Refreshes each secondary video list only when it has observers, so unobserved lists are never
 * queried, and each check stands on its own.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.SortType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads and posts every secondary video list that currently has observers.
 */
suspend fun notifyOtherLiveData() {
    // postValue can be called from any thread; if a holder is posted twice before the main thread
    // runs, only the last value is delivered.
    if (VideoDataManager.watchedVideoList.hasObservers()) {
        VideoDataManager.watchedVideoList.postValue(VideoDataManager.loadVideoList())
    }
    if (VideoDataManager.notWatchedVideoList.hasObservers()) {
        VideoDataManager.notWatchedVideoList.postValue(VideoDataManager.queryAllVideos())
    }
    
    if (VideoDataManager.largestVideoList.hasObservers()) {
        // Only this repository query is switched to Dispatchers.IO here; the list is posted after
        // control returns to the caller's context.
        val result = withContext(Dispatchers.IO) {
            VideoDataManager.repository.queryVideoList(
                QueryCondition(
                    QueryCondition.QueryType.ALL,
                    SortType.SIZE,
                    true
                )
            )
        }
        VideoDataManager.largestVideoList.postValue(result)
    }
    
    if (VideoDataManager.allVideoList.hasObservers()) {
        VideoDataManager.allVideoList.postValue(VideoDataManager.queryAllVideoList())
    }
    
    if (VideoDataManager.videoSpaceLiveData.hasObservers()) {
        VideoDataManager.videoSpaceLiveData.postValue(VideoDataManager.countVideoSpace(false, null))
    }
}
