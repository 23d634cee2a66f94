/*
 * Counts the audio files in a set of folders by running a folder query on the IO dispatcher and
 * returning the size of the resulting list.
 */
package com.galrifen.player.helper

import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.database.entity.audio.MultiAudioFolder
import com.galrifen.md.datamanager.impl.AudioDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 异步计算文件夹下音频数量
 * @param folderPaths 文件夹路径列表
 * @return 该文件夹下的音频数量
 */
suspend fun folderAudioCount(folderPaths: List<String>): Int = withContext(Dispatchers.IO) {
    // The paths are wrapped into MultiAudioFolder and read back through folderPaths, and the query
    // uses the manager's current sort type and order.
    val multiAudioFolder = MultiAudioFolder(folderPaths.map { com.galrifen.md.database.entity.audio.AudioFolderInfo(path = it) })
    val result = AudioDataManager.repository.queryAudioInfoList(
        AudioQueryCondition(
            AudioQueryCondition.AudioQueryType.FOLDER,
            AudioDataManager.getSortType(),
            AudioDataManager.getSortOrder(),
            "",
            multiAudioFolder.folderPaths
        ), true
    )
    result.size
}
