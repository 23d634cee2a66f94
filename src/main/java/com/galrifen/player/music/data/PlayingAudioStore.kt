package com.galrifen.player.music.data

import com.galrifen.pl.base.utils.AudioPreferences

/**
 * The playlist that the audio player is playing from, as the player stores it under "playing_playlist_id".
 */
object PlayingAudioStore {

    class PlayingAudioInfo(val playlistId: String) {
        fun getId(): String = playlistId
    }

    fun getPlayingAudioInfo() = PlayingAudioInfo(AudioPreferences.getString("playing_playlist_id"))

    fun get() = getPlayingAudioInfo()
}
