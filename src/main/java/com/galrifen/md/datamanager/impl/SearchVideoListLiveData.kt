/*
 * LiveData for search results that resets itself to an empty list once its last observer is
 * removed.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.video.VideoInfo

internal class SearchVideoListLiveData : MutableLiveData<List<VideoInfo>>() {
    override fun removeObserver(observer: Observer<in List<VideoInfo>>) {
        super.removeObserver(observer)
        // Checked after super so hasObservers reflects the removal; a later observer then receives
        // the empty list instead of old results.
        if (!hasObservers()) {
            postValue(emptyList())
        }
    }
}
