package com.galrifen.md.datamanager.impl

internal suspend fun initObserverJob() {
    // Observers are registered first, then the initial non-manual load starts.
    VideoDataManager.repository.registerObservers()
    VideoDataManager.startLoad(manual = false, tag = "home_video_observer")
}
