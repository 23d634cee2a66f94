/*
 * LiveData that reloads the video list from VideoDataManager.queryAllVideos whenever it gains an
 * active observer, posting the result from a MediaScope coroutine.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.launch

internal class NotWatchedVideoListLiveData: MutableLiveData<List<VideoInfo>>() {

    override fun onActive() {
        super.onActive()

        // postValue rather than setValue, because the coroutine may run off the main thread.
        MediaScope.scope.launch {
            postValue(VideoDataManager.queryAllVideos())
        }
    }
}
