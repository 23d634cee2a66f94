package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioInfo

// Clears the search result once the last observer is gone.
internal class AudioSearchLiveData : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            // The empty list is posted, so it is set later on the main thread.
            postValue(emptyList())
        }
    }
}
