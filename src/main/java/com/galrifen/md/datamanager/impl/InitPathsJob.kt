/*
 * Refreshes the folders of the given videos, then removes those videos' file paths from the
 * video-file ignore configuration.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.database.entity.video.VideoInfo

internal suspend fun initPathsJob(paths: List<VideoInfo>) {
    VideoDataManager.refreshFoldersAfterChange(*paths.toTypedArray())
    val filePaths = mutableListOf<String>()
    // Videos with a null path are skipped.
    paths.mapNotNullTo(filePaths) { it.path }
    IgnorePathRegistry.videoFileConfig.deleteIgnorePaths(filePaths)
}
