/*
 * LiveData that fills itself with the full video list each time it gains an active observer,
 * querying in a coroutine and posting the result.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.launch

class AllVideoLiveData : MutableLiveData<List<VideoInfo>>() {
    override fun onActive() {
        super.onActive()
        MediaScope.getScope().launch {
            postValue(VideoDataManager.queryAllVideoList())
        }
    }
}
