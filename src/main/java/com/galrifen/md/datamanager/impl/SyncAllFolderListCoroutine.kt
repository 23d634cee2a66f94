/*
 * On the IO dispatcher, returns a folder list with each folder's audioInfoList filled by
 * queryFolderAudio, one query per folder.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.AudioRepository as AudioDbManager
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同步获取所有文件夹列表
 * 同时同步获取文件夹列表中的数据
 */
suspend fun AudioDataManager.syncAllFolderList(ignorePrivate: Boolean): List<AudioFolderInfo> {
    return withContext(Dispatchers.IO) {
        // True reads every folder from the repository with no duration filter.
        if (ignorePrivate) {
            repository.getAllFolders().apply {
                forEach {
                    it.audioInfoList = queryFolderAudio(it)
                }
            }
        } else {
            // Otherwise only visible folders are returned, filtered by the configured ignore
            // duration.
            AudioDbManager.audioInfoDaoWrapper.getVisibleAudioFolders(
                MediaConfig.getIgnoreDuration(), listOf(0, 1), emptyList(), listOf(0, 1), emptyList()
            ).apply {
                forEach {
                    it.audioInfoList = queryFolderAudio(it)
                }
            }
        }
    }
}
