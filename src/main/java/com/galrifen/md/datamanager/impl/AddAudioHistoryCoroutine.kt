/*
 * Reloads the history cache, then reports the added entry's audio as changed when the repository
 * still finds it.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.audio.AudioHistoryInfo

class AddAudioHistoryCoroutine(val history: AudioHistoryInfo) {

    suspend operator fun invoke() {
        AudioDataManager.refreshHistory()

        AudioDataManager.repository.getAudioById(history.audioId)?.let {
            AudioDataManager.notifyAudioInfoChange(it)
        }
    }
}
