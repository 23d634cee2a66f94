/*
 * Loads one playlist for editing and saves changes. Each AudioDataManager call runs in
 * viewModelScope, so it stops when the view model is cleared.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.AudioDataManager
import kotlinx.coroutines.launch

class PlaylistEditViewModel(context: Context) : AndroidViewModel(context) {

    companion object {


    }

    fun loadPlaylistById(playlistId: String) {
        viewModelScope.launch {
            val playlist = AudioDataManager.queryPlaylistById(playlistId)
            // The query result is passed on as returned, without any check.
            fireEvent("playlist_detail", playlist)
        }
    }

    fun updatePlaylist(playlist: Playlist) {
        viewModelScope.launch {
            AudioDataManager.updatePlaylist(playlist)
            // Fires only after updatePlaylist returns; if it throws, no event is sent.
            fireEvent("update_success")
        }
    }

}
