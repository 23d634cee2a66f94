/*
 * Feeds the playlist screen. bindPlayListData starts a playlist load, then caches each list the
 * manager emits and binds it as list_data while the owner's lifecycle lets the observer receive
 * updates.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.VideoDataManager

class VideoPlaylistVideoModel(context: Context) : AndroidViewModel(context) {

    var playlistList: List<Playlist>? = null
    fun bindPlayListData(owner: LifecycleOwner) {
        VideoDataManager.apply {
            loadPlaylists()
            playlistListLiveData.observe(owner, Observer {
                playlistList = it
                setBindingValue("list_data", playlistList)
            })
        }
    }

    /**
     * Rebinds the cached list so the view redraws with it; before the first emission this binds
     * null.
     */
    fun onSkinChanged() {
        setBindingValue("list_data", playlistList)
    }

    companion object
}
