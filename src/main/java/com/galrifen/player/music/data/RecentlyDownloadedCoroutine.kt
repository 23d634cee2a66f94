/*
 * Turns download tasks into a list of recently downloaded audios. The filtered task paths are
 * looked up in the audio database, or added to it. Entries whose file still exists and was
 * modified within seven days are kept. The result is posted to the observer's owner and then saved
 * back through AudioDataManager.
 */
package com.galrifen.player.music.data

import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun RecentlyDownloadedObserver<*>.coroutine(taskList: List<TaskInfo>) {
    val localData = owner
    val localResult = withContext(Dispatchers.IO) {
        val filePaths = taskList
            .filter {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(it) == 1002
            }
            .map { it.filePath }
        // Read once, so every entry is compared against the same instant.
        val recentMills = System.currentTimeMillis()
        val list: MutableList<AudioInfo> = mutableListOf()
        // Paths for which queryOrAddAudioByPath returns null are skipped.
        filePaths.forEach { filePath ->
            val audioFromDB = AudioDataManager.queryOrAddAudioByPath(filePath)
            if (audioFromDB != null) {
                list.add(audioFromDB)
            }
        }
        // keep audios whose file still exists and that were modified within the last 7 days
        val recentAudios = list.filter {
            // A file access error counts as a missing file, so one bad path does not abort the
            // whole batch.
            val exists = try {
                val file = File(it.path)
                file.exists()
            } catch (e: Exception) {
                false
            }
            // 7 * 86400000 = 604800000 ms, which fits in an Int. For example, an audio modified
            // eight days ago gives a difference of 691200000 and is dropped.
            exists && recentMills - it.dateModify < 7 * 86400000
        }
        // postValue is used because this runs on the IO dispatcher.
        localData.postValue(UIAudioRepository.toUIAudioInfoList(recentAudios))
        recentAudios
    }

    // Runs after withContext returns, back in the caller's coroutine context, so saving happens
    // after the value is posted.
    AudioDataManager.saveAll(localResult)
}
