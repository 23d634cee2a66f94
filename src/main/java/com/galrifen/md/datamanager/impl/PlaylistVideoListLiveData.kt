/*
 * A LiveData of one playlist's AudioInfo list, bound to its playlistId entry in a
 * BaseDataManager's playlistVideoListMap.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioInfo

// Drops its cache entry once the last observer is gone.
internal class PlaylistVideoListLiveData(
    private val dataManager: BaseDataManager<*, *>,
    private val playlistId: String
) : MutableLiveData<List<AudioInfo>>() {

    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        // This is checked after super.removeObserver, so only removing the final observer drops
        // the map entry; earlier removals leave it in place.
        if (!hasObservers()) {
            dataManager.playlistVideoListMap.remove(playlistId)
        }
    }
}
