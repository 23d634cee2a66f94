/*
 * Rescans the ignored and whitelisted folder configurations, each with a different
 * HiddenFolderPredicate instance as its filter. It then preloads videos, first with
 * preloadVideosWithFlag(false) and then with preloadVideos.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry

internal suspend fun setIgnoreHideFileJob() {
    VideoDataManager.scanFolders(
        IgnorePathRegistry.videoFolderConfig,
        filter = HiddenFolderPredicate.notHidden
    )

    VideoDataManager.scanFolders(
        IgnorePathRegistry.whitelistVideoFolderConfig,
        filter = HiddenFolderPredicate.hidden
    )

    VideoDataManager.preloadVideosWithFlag(false)
    VideoDataManager.preloadVideos()
}
