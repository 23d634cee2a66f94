/*
 * Refresh status for one folder; when its last observer is removed, it deletes its key from
 * AudioDataManager.folderVideoStatusMap. That map is keyed by the MultiAudioFolder object.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.audio.MultiAudioFolder

class FolderAudioStatusLiveData(private val folder: MultiAudioFolder) :
    MutableLiveData<RefreshStatus>() {
    override fun removeObserver(observer: Observer<in RefreshStatus>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioDataManager.folderVideoStatusMap.remove(folder)
        }
    }
}
