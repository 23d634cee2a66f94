/*
 * Shows one playlist's details and deletes playlists through AudioDataManager. loadPlaylistById
 * first observes the repository's live data for the id, then asks AudioDataManager to load that
 * playlist's video list, which the observer then receives.
 */
package com.galrifen.player.music.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.UIAudioRepository

class PlaylistDetailViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
    }

    @SuppressLint("CheckResult")
    fun deletePlaylist(playlistId: String) {
        AudioDataManager.deletePlaylist(playlistId)
    }

    fun loadPlaylistById(owner: LifecycleOwner, playlistId: String) {
        UIAudioRepository.instance.getPlaylistLiveData(playlistId)
            .observe(owner, {
                // Null emissions fire no event, so the screen keeps the last playlist it showed.
                if (it != null) {
                    fireEvent("playlist_detail", it)
                }
            })

        AudioDataManager.loadPlaylistVideoList(playlistId)
    }
}
