/*
 * Holds a Long from AudioDataManager.countAudioSpace and recomputes it in a coroutine each time
 * the LiveData gains an active observer.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.base.utils.CommonUtils
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

class AudioSpaceLiveData: MutableLiveData<Long>() {
    override fun onActive() {
        super.onActive()
        // With no value yet, the result of countAudioSpace(true, null) is posted first, and the
        // count with null arguments follows.
        if (null == this.value) {
            MediaScope.scope.launch {
                // first argument keeps its default, only the second one is set
                postValue(AudioDataManager.countAudioSpace(true, null))
                postValue(AudioDataManager.countAudioSpace(null, null))
            }
        } else {
            // When a value exists, observers keep seeing it until the recount is posted.
            MediaScope.scope.launch {
                postValue(AudioDataManager.countAudioSpace(null, null))
            }
        }
    }
}
