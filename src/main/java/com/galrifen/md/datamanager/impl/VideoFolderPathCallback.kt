/*
 * Watches one MultiVideoFolder for path changes and resyncs it when the changed path ends in a
 * default video extension, unless a refresh is already running.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaConfig.videoExtensions as default_video_extensions
import com.galrifen.md.database.entity.video.MultiVideoFolder

class VideoFolderPathCallback(private val folder: MultiVideoFolder) : (String, String) -> Unit {
    override fun invoke(oldPath: String, changePath: String) {
        if (!VideoDataManager.refreshing) {
            // Only changePath's suffix decides this; oldPath is never read.
            if (MediaConfig.hasSuffix(changePath, default_video_extensions)) {
                VideoDataManager.syncFolder(folder)
            }
        }
    }
}
