/*
 * Registers the repository observers, then starts a load tagged home_video_observer.
 */
package com.galrifen.md.datamanager.impl

internal suspend fun initObserverJob() {
    VideoDataManager.repository.registerObservers()
    VideoDataManager.startLoad(false, "home_video_observer")
}
