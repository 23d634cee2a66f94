/*
 * Counts the videos in a set of folders by querying each path as a VideoFolderInfo on the IO
 * dispatcher and returning the list size.
 */
package com.galrifen.player.helper

import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.datamanager.impl.VideoDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 异步计算文件夹下视频数量
 * @param folderPaths 文件夹路径列表
 * @return 该文件夹下的视频数量
 */
suspend fun folderVideoCount(folderPaths: List<String>): Int = withContext(Dispatchers.IO) {
    val result = VideoDataManager.queryFolderVideos(MultiVideoFolder(folderPaths.map { com.galrifen.md.database.entity.video.VideoFolderInfo().apply { path = it } }), false)
    result.size
}
