/*
 * Reloads the watched video list each time an observer becomes active, running
 * WatchedVideoListCoroutine on the IO dispatcher inside MediaScope.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WatchedVideoListLiveData : MutableLiveData<List<VideoInfo>>() {
    override fun onActive() {
        super.onActive()
        MediaScope.scope.launch {
            // postValue can be called from any thread, whichever dispatcher MediaScope resumes on.
            postValue(withContext(Dispatchers.IO) { WatchedVideoListCoroutine()() })
        }
    }
}
