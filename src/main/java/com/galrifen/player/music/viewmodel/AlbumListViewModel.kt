/*
 * Starts an audio scan, then relays AudioDataManager's album list to the view, firing
 * list_data_empty for a null or empty list and binding it as list_data otherwise.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.md.datamanager.impl.AudioDataManager

class AlbumListViewModel(context: Context) : AndroidViewModel(context) {

    fun requestAndObserveListData(lifecycleOwner: LifecycleOwner) {
        AudioDataManager.startScan()
        // Each call registers another observer, tied to the owner's lifecycle.
        AudioDataManager.albumListLiveData.observe(lifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                setBindingValue("list_data", it)
            }
        })
    }

    companion object
}
