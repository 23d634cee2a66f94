/*
 * Turns each change of a playlist's audio list into a UIPlaylist that is posted to the given
 * MediatorLiveData. For the all and recent ids it reuses the cached UIPlaylist from
 * UIAudioRepository; any other id is queried from AudioDataManager and converted. The work runs in
 * a MediaScope coroutine.
 */
package com.galrifen.player.music.data

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.entity.UIPlaylist
import kotlinx.coroutines.launch

class PlaylistObserver(
    private val playlistId: String,
    private val data: MediatorLiveData<UIPlaylist?>
) : Observer<List<AudioInfo>?> {

    override fun onChanged(videoList: List<AudioInfo>?) {
        MediaScope.getScope().launch {
            val uiPlaylist =
                if (playlistId == "recent_playlist_id" || playlistId == "all_playlist_id")
                    UIAudioRepository.findCachePlaylistById(playlistId)
                else with(UIAudioRepository) {
                    AudioDataManager.queryPlaylistById(playlistId).toUIPlaylist()
                }
            uiPlaylist?.apply {
                // For the all and recent ids this changes the shared cached object in uiPlaylists.
                // A null incoming list clears the audio list. If no playlist is found, null is
                // posted.
                playlist?.audioList = videoList?.toList()
            }
            data.postValue(uiPlaylist)
        }
    }
}
