/*
 * Refresh status for one album; when its last observer is removed, it deletes its own entry from
 * AudioDataManager.albumStatusMap.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus

class AlbumAudioStatusLiveData(private val albumId: String) : MutableLiveData<RefreshStatus>() {
    override fun removeObserver(observer: Observer<in RefreshStatus>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioDataManager.albumStatusMap.remove(albumId)
        }
    }
}
