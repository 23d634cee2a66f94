/*
 * Handles deleted files by path: it looks up their video records, deletes them from the repository
 * and refreshes the affected folders. It then runs the callback on the main thread and starts a
 * reload after a pause.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun notifyFileDelete(videos : List<String>, callback : (() -> Unit)?) {
    try {
        // Records are fetched before deleting so the folder refresh still has them.
        val infos = VideoRepository.videoProxy.findByPaths(*videos.toTypedArray())
        VideoDataManager.repository.deleteByPaths(videos)
        VideoDataManager.refreshFoldersAfterChange(*infos.toTypedArray())
        withContext(Dispatchers.Main) {
            callback?.invoke()
        }
        // Give the deletion time to settle before reloading
        delay(2000)
        VideoDataManager.startLoad(false, "notify_file_delete")
    } finally {
        // The refreshing flag is cleared even if a step throws or the coroutine is cancelled
        // during the delay.
        VideoDataManager.refreshing = false
    }
}
