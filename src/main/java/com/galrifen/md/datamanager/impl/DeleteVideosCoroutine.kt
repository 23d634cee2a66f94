/*
 * Deletes the given videos through the repository and reports the result to the optional callback
 * on the main thread. It then updates the affected folder data and sends a delete report carrying
 * the elapsed time and count. The refreshing flag is cleared afterwards in every case, including
 * when a step throws.
 */
package com.galrifen.md.datamanager.impl

import androidx.fragment.app.FragmentActivity
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteVideosCoroutine(
    private val activity: FragmentActivity,
    private val infos: Array<out VideoInfo>,
    private val callback: ((success: Boolean) -> Unit)?,
    private val startTime: Long
) {
    suspend fun run() {
        try {
            val result =
                VideoDataManager.repository.deleteVideos(
                    activity,
                    *infos
                )
            // The callback sees the result before the folder updates below run, so the UI can
            // react first.
            withContext(Dispatchers.Main) {
                callback?.invoke(result)
            }
            // A null parent folder maps to an empty string. The set removes duplicates, so three
            // videos in two folders give two entries.
            val folders = infos.map { it.parentFolder ?: "" }.toSet()
            VideoDataManager.updateFolderDirs(folders)
            // Only infos whose path passes CommonUtils.isValidString are passed on to the folder
            // refresh.
            val f = infos.filter { CommonUtils.isValidString(it.path) }
            VideoDataManager.refreshFoldersAfterChange(*f.toTypedArray())
            // used_time is the number of milliseconds since the caller-supplied startTime. count
            // is the number of videos requested, not the number actually deleted.
            PublishHostLocator.getHostBuilder("xmedia_data_action")
                .put("act", "delete")
                .put("used_time", "${(System.currentTimeMillis() - startTime)}")
                .put("count", "${infos.size}")
                .put("type", "video")
                .setMode(MediaConfig.getReportPercent())
        } finally {
            // The flag is cleared whether the deletion succeeded or failed
            VideoDataManager.refreshing = false
        }
    }
}
