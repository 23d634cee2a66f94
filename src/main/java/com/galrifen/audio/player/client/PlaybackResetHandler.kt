/*
 * Acts as a success callback that replays the current track, flagged as a reset play, when it
 * matches the last track the service reported.
 */
package com.galrifen.audio.player.client

import com.galrifen.au.player.manager.AudioClientManager

class PlaybackResetHandler(private val holder: AudioClientListener) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            val currentInfo = AudioClientManager.getInstance().currentAudioInfo
            // Tracks are compared by path; a null on either side skips the replay.
            if (currentInfo != null && holder.lastBean != null && currentInfo.path == holder.lastBean?.path) {
                currentInfo.isResetPlay = true
                AudioClientManager.getInstance().play(currentInfo)
            }
        }
    }
}
