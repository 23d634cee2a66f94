package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.base.utils.getVideoListDefault
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

/**
 * On first activation, posts a preload result and then the full result. postValue delivers only
 * the latest value if both land before the main thread runs.
 */
internal class VideoSpaceLiveData : MutableLiveData<Long>() {
    override fun onActive() {
        super.onActive()
        if (value == null) {
            MediaScope.scope.launch {
                postValue(VideoDataManager.getVideoListDefault(preload = true))
                postValue(VideoDataManager.getVideoListDefault())
            }
        } else {
            MediaScope.scope.launch {
                postValue(VideoDataManager.getVideoListDefault())
            }
        }
    }
}
