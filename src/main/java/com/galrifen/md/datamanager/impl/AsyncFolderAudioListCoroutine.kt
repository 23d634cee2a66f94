/*
 * Refreshes a multi-path folder's audio: it marks the folder REFRESHING, loads its list, has the
 * repository load each folder path, loads the list again, then marks it DONE.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.audio.MultiAudioFolder

class AsyncFolderAudioListCoroutine(private val folder: MultiAudioFolder) {

    fun run() {
        AudioDataManager.apply {
            getFolderVideoStatus(folder).postValue(RefreshStatus.REFRESHING)
            loadFolderAudio(folder)
            folder.folderPaths.forEach {
                repository.loadFolderAudio(it, false, null)
            }
            // This second load runs after the per-path loads, so the list reflects them.
            loadFolderAudio(folder)
            getFolderVideoStatus(folder).postValue(RefreshStatus.DONE)
        }
    }
}
