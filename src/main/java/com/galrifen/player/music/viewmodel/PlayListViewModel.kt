/*
 * Exposes the repository's playlists to the UI and starts playback of a whole playlist.
 * loadAndObserveData watches the live playlist list for the owner's lifetime, keeps a copy in
 * playlistList and re-fires it through notifyListChange. An empty list fires only
 * "list_data_empty" and leaves the previous playlistList unchanged.
 */
package com.galrifen.player.music.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIPlaylist
import kotlinx.coroutines.launch

class PlayListViewModel(context: Context) : AndroidViewModel(context) {
    var playlistList: List<UIPlaylist> = mutableListOf()

    companion object {
    }

    fun loadAndObserveData(lifecycleOwner: LifecycleOwner) {
        UIAudioRepository.instance.getLivePlaylistList()
            .observe(lifecycleOwner, { newList: List<UIPlaylist> ->
                if (newList.isEmpty()) {
                    fireEvent("list_data_empty")
                } else {
                    // Copies the list, so later changes to the emitted list do not alter what the
                    // UI was given.
                    this.playlistList = newList.toList()
                    notifyListChange()
                }
            })
    }

    fun notifyListChange() {
        fireEvent("list_data", this.playlistList)
    }

    fun playAllAudioInList(playlistId: String, activity: Activity) {
        viewModelScope.launch {
            // An unknown id or a playlist without audio gives an empty list, which is still handed
            // to the player.
            val allAudioInList = UIAudioRepository.instance.findCachePlaylistById(playlistId)?.playlist?.audioList?.map { UIAudioRepository.instance.toUIAudioInfo(it) }?.toList() ?: mutableListOf()
            CommonUtils.startMusicPlayer(activity, allAudioInList, -1, playlistId, false)
        }
    }
}
