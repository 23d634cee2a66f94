/*
 * This LiveData runs the largest-audio query on an IO dispatcher whenever it gains an active
 * observer, then posts the result.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.audio.AudioInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LargestAudioListLiveData : MutableLiveData<List<AudioInfo>>() {

    override fun onActive() {
        super.onActive()
        // The query runs on every change to active, so each re-observation starts a fresh query.
        MediaScope.scope.launch {
            val result = withContext(Dispatchers.IO) {
                AudioDataManager.queryLargestAudioList()
            }
            postValue(result)
        }
    }
}
