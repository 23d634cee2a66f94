/*
 * LiveData for one album's audio list; when its last observer is removed, it deletes its own entry
 * from AudioDataManager.albumAudioListMap.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioInfo

class AlbumAudioLiveData(private val album: String) : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioDataManager.albumAudioListMap.remove(album)
        }
    }
}
