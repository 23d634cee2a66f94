/*
 * Suspends while VideoDataManager reloads every video, and does nothing else.
 */
package com.galrifen.md.datamanager.impl

internal suspend fun historyListRefresh() {
    VideoDataManager.reloadAllVideos()
}
