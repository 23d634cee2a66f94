/*
 * Points an existing video record at a new file. If newPath is a regular file and the id is known,
 * the work runs under the repository's media lock: it clears stale rows for newPath, rebuilds the
 * VideoInfo from the file while keeping the old id, and updates the row. The refresh runs after
 * the lock is released. UpdateVideoPathCoroutine wraps this as a suspend body.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.isRegularFile
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.MediaInfoFactory
import java.io.File
import java.util.Locale

fun VideoDataManager.updateVideoPath(videoId: String, newPath: String) {
    val file = File(newPath)
    var videoInfo: VideoInfo? = null
    if (isRegularFile(file)) {
        synchronized(VideoRepository.mediaLock) {
            val videoProxy = VideoRepository.videoProxy
            if (videoProxy.findById(videoId) != null) {
                val savedVideos = VideoRepository.pathsToVideoInfos(listOf(newPath))
                // When pathsToVideoInfos returns nothing for newPath, rows under its lowercased
                // path are deleted before the update.
                if (savedVideos.isEmpty()) {
                    videoProxy.deleteByPaths(newPath.lowercase(Locale.ENGLISH))
                }
                videoInfo = MediaInfoFactory.createVideoInfoFromFile(file, MediaInfoFactory.isHiddenPath(file))
                // Reusing videoId makes update overwrite the existing row rather than treat the
                // file as a new video.
                videoInfo!!.id = videoId
                videoProxy.update(videoInfo!!)
            }
        }
    }
    // This stays null if the file isn't regular or the id wasn't found, so no refresh happens.
    if (videoInfo != null) {
        refreshVideosAfterChange(videoInfo!!)
    }
}

/** A launch body that moves the video record videoId to newPath. */
class UpdateVideoPathCoroutine(private val videoId: String, private val newPath: String) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope argument is unused.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = VideoDataManager.updateVideoPath(videoId, newPath)
}
