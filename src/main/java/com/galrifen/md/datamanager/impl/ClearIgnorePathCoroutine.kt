/*
 * On the IO dispatcher, wraps each saved ignore path in a folder, loads audio for those folders,
 * then removes from the config the paths of every folder the filter accepts; folders with a null
 * path are skipped.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathConfig
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AudioDataManager.clearIgnorePath(ignorePathConfig: IgnorePathConfig, filter: (AudioFolderInfo) -> Boolean) {
    withContext(Dispatchers.IO) {
        val folderList = ignorePathConfig.getEntities().map { AudioFolderInfo(path = it.path) }

        loadFoldersAudio(folderList)

        folderList.filter { filter(it) }.mapNotNull { it.path }.also(ignorePathConfig::deleteIgnorePaths)
    }
}
