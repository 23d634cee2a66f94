package com.galrifen.pl.base.utils

/** Keeps the running [TimeMonitor]s by id (the app pull-up monitor is "pull_up"). */
class TimeMonitorManager {

    val monitors: MutableMap<String, TimeMonitor> = java.util.concurrent.ConcurrentHashMap()

    val monitorMap: MutableMap<String, TimeMonitor> get() = monitors

    @Suppress("UNCHECKED_CAST")
    fun <T : TimeMonitor> getMonitor(id: String): T? = monitors[id] as T?

    fun createMonitor(id: String, type: Int): TimeMonitor =
        TimeMonitor(id, type).also { it.enabled = true; monitors[id] = it }

    companion object {
        private val INSTANCE = TimeMonitorManager()
        @JvmStatic fun getInstance(): TimeMonitorManager = INSTANCE
        @JvmStatic fun instance(): TimeMonitorManager = INSTANCE
    }
}
