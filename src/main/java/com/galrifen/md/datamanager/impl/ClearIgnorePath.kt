/*
 * Saves every ignored path as a folder record, then deletes from the ignore config those paths
 * whose folder matches the predicate, skipping entries with a null path.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathConfig
import com.galrifen.md.database.entity.video.VideoFolderInfo

suspend fun IgnorePathConfig.clearIgnorePath(predicate: (VideoFolderInfo) -> Boolean) {
    val ignoredList = getEntities().map { VideoFolderInfo(path = it.path) }
    VideoDataManager.saveFolderInfos(ignoredList)
    //筛选一下被隐藏的文件夹
    val deletePaths = ignoredList.filter(predicate).mapNotNull {
        it.path
    }
    this.deleteIgnorePaths(deletePaths)
}
