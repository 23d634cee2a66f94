package com.galrifen.player.ui.notification

/**
 * The download notifications on show, one per task key.
 */
class TaskTrackerRegistry {
    val trackers = mutableMapOf<String, DownloadNotification>()

    companion object {
        val instance by lazy { TaskTrackerRegistry() }
    }
}
