/*
 * Triggers AudioDataManager.launchHistoryLoad, then relays the shared artist list to the view: a
 * null or empty list fires list_data_empty, and anything else is bound as list_data.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.md.datamanager.impl.AudioDataManager

class ArtistListViewModel(context: Context) : AndroidViewModel(context) {

    fun requestAndObserveListData(lifecycleOwner: LifecycleOwner) {
        AudioDataManager.launchHistoryLoad()
        // The observer lives as long as lifecycleOwner, and each call adds another one.
        AudioDataManager.artistListLiveData.observe(lifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                setBindingValue("list_data", it)
            }
        })
    }

    companion object
}
