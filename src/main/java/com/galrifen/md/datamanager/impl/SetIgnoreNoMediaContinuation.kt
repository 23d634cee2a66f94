package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType

/**
 * Stores the video "ignore .nomedia" setting, rescans the video folder
 * configurations for .nomedia folders and reloads the videos.
 */
suspend fun applyVideoIgnoreNoMedia(enable: Boolean) {
    MediaConfig.setIgnoreNoMedia(enable, MediaType.VIDEO)
    // Both the regular and whitelist video configurations are rescanned before any reload. The
    // preloads below run only after both scans finish.
    VideoDataManager.scanFolders(IgnorePathRegistry.videoFolderConfig) { it.isNoMedia }
    VideoDataManager.scanFolders(IgnorePathRegistry.whitelistVideoFolderConfig) {
        it.isNoMedia
    }
    VideoDataManager.preloadVideosWithFlag(false)
    VideoDataManager.preloadVideos()
}
