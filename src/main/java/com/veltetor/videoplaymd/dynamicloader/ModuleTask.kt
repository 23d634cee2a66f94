package com.veltetor.videoplaymd.dynamicloader

/**
 * One module or language install that can be started, polled and cancelled.
 */
interface ModuleTask {
    fun isLoading(): Boolean

    fun load()

    fun release()
}
