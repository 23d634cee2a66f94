/*
 * Refresh status for one artist; when its last observer is removed, it deletes its own entry from
 * AudioDataManager.artistStatusMap.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus

class ArtistAudioStatusLiveData(private val artistId: String) : MutableLiveData<RefreshStatus>() {
    override fun removeObserver(observer: Observer<in RefreshStatus>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioDataManager.artistStatusMap.remove(artistId)
        }
    }
}
