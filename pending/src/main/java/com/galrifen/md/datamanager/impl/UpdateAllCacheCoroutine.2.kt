package com.galrifen.md.datamanager.impl

class UpdateAllCacheCoroutine {
    suspend fun run() {
        // Every call reloads the whole video list, with no partial update.
        VideoDataManager.reloadAllVideos()
    }
}
