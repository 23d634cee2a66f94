/*
 * Handles a reported audio list by passing it to the config's listener, if one is set, and then
 * saving it in the media scope.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.publish.XMediaConfig
import kotlinx.coroutines.launch

class AudioListCallback(private val config:XMediaConfig.AudioConfig):((List<AudioInfo>) -> Unit) {

    override fun invoke(audioList: List<AudioInfo>) {
        config.onAudioNoExistListener?.invoke(audioList)
        // The save runs in a launched coroutine, so invoke returns before saving finishes.
        MediaScope.scope.launch {
            AudioDataManager.saveAudioInfos(audioList)
        }
    }
}
