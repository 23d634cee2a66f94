/*
 * LiveData for one folder's audio list; when its last observer is removed, it deletes its key from
 * folderAudioListMap. That map is keyed by the MultiAudioFolder object, so removal relies on that
 * type's equality.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.MultiAudioFolder

class FolderAudioLiveData(private val folder: MultiAudioFolder) : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioDataManager.folderAudioListMap.remove(folder)
        }
    }
}
