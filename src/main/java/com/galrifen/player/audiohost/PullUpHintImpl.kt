package com.galrifen.player.audiohost

import com.galrifen.pl.base.publish.LaunchTracer
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.player.utils.PullUpReporter

class PullUpHintImpl :LaunchTracer {
    /**
     * The nullable cast only covers a missing entry. An entry of another type throws
     * ClassCastException.
     */
    override fun trace(description: String, isShown: Boolean) {
        val monitorManager = TimeMonitorManager.getInstance()
        // Falls back to a new reporter when none is registered under "pull_up"
        val reporter = monitorManager.monitorMap["pull_up"] as PullUpReporter?
        (reporter ?: PullUpReporter()).report(
            description,
            isShown
        )
    }
}
