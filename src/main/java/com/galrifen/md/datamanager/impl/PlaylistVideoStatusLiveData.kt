/*
 * A LiveData of one playlist's RefreshStatus, bound to its playlistId entry in a BaseDataManager's
 * videoStatusMap.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus

// Drops its cache entry once the last observer is gone.
internal class PlaylistVideoStatusLiveData(
    private val dataManager: BaseDataManager<*, *>,
    private val playlistId: String
) : MutableLiveData<RefreshStatus>() {

    override fun removeObserver(observer: Observer<in RefreshStatus>) {
        super.removeObserver(observer)
        // This runs after super.removeObserver, so the entry keyed by playlistId is removed only
        // when the final observer leaves.
        if (!hasObservers()) {
            dataManager.videoStatusMap.let {
                it.remove(playlistId)
            }
        }
    }
}
