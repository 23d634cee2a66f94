/*
 * Loads an audio item's details from its path and writes them back to the database only when the
 * stored record still matches, then notifies the caller on the main thread.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.utils.MediaInfoFactory
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AudioDataManager.queryAudioDetailByPath(audioInfo: AudioInfo, onAudioUpdate: () -> Unit) {
    val path = audioInfo.path
    // A null path skips both loading and saving, but the callback at the end still runs.
    path?.let {
        MediaInfoFactory.loadAudioDetail(audioInfo, false)
        val audioDao = AudioRepository.audioInfoDaoWrapper
        val info = audioDao.getAudioByPath(path)
        // Only store the details if the stored entry is still the same audio at the same path
        if (info != null && info.path?.lowercase(Locale.ENGLISH) == path.lowercase(Locale.ENGLISH) && info.id == audioInfo.id) {
            audioDao.updateAudios(audioInfo)
        }
    }

    withContext(Dispatchers.Main) { onAudioUpdate() }
}
