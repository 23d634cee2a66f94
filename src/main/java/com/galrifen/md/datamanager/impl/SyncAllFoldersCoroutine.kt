/*
 * Loads the folder list and attaches each folder's videos. When flag is true the list comes from
 * the repository; otherwise it comes from a filtered database query.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository as DatabaseManager
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo

class SyncAllFoldersCoroutine(private val flag: Boolean) {
    suspend fun run(): List<VideoFolderInfo> {
        val folders = if (flag) {
            VideoDataManager.repository.queryFolderList(true)
        } else {
            DatabaseManager.videoProxy.getVideoFolderInfosFiltered(listOf(0, 1), emptyList(), listOf(0, 1), emptyList())
        }
        // Each folder gets its own query, so ten folders mean ten queries.
        folders.forEach {
            it.videoInfoList =
                VideoDataManager.queryFolderVideos(MultiVideoFolder(listOf(it)), true)
        }
        return folders
    }
}
