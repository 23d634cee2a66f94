/*
 * Only reloads the audio history kept by AudioDataManager.
 */
package com.galrifen.md.datamanager.impl

class AsyncHistoryAudioCoroutine {

    suspend operator fun invoke() {
        AudioDataManager.refreshHistory()
    }
}
