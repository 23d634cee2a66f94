package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class AlbumAudioLiveData(private val album: String) : MutableLiveData<Any?>() {
    override fun removeObserver(observer: Observer<in Any?>) {
        super.removeObserver(observer)
        // Once the last observer leaves, the album's entry is evicted from the shared map.
        if (!hasObservers()) {
            AudioDataManager.albumAudioListMap.remove(album)
        }
    }
}
