/*
 * Records a play-history entry for an audio path. It first resolves or creates the audio record on
 * the IO dispatcher, then inserts a history row through the repository. Finally it launches
 * AddAudioHistoryCoroutine on MediaScope's scope without waiting for it.
 */
package com.galrifen.au.player.manager

import com.galrifen.media.MediaScope
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.entity.audio.AudioHistoryInfo
import com.galrifen.md.datamanager.impl.AddAudioHistoryCoroutine
import com.galrifen.md.datamanager.impl.AudioDataManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AudioHistoryManager {
    suspend fun addAudioHistoryInfo(audioPath: String?): Long {
        // A null or empty path returns -1 before any storage work is done.
        if (audioPath.isNullOrEmpty()) return -1L
        withContext(Dispatchers.IO) {
            val audioInfo = AudioDataManager.queryOrAddAudioByPath(audioPath)
            audioInfo?.let {
                val info = AudioHistoryInfo(audioId = it.id)
                AudioRepository.historyDaoWrapper.insertHistories(info)
                MediaScope.scope.launch { AddAudioHistoryCoroutine(info)() }
            }
        }
        return 1
    }

}
