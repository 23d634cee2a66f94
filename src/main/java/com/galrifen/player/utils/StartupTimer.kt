/*
 * Each logMark call sends c.logDebug the milliseconds since QuantumApplication.startT and since
 * the previous mark, plus openSource, then resets lastMarkTime. The first interval counts from
 * this object's initialisation, and logDisabled skips everything, including the reset.
 */
package com.galrifen.player.utils

import com.didiglobal.booster.instrument.c
import com.galrifen.player.common.QuantumApplication

object StartupTimer {

    var lastMarkTime = System.currentTimeMillis()
    var logDisabled = false
    var openSource = ""

    fun logMark(description: String) {
        if (logDisabled) {
            return
        }
        val currentMs = System.currentTimeMillis()
        c.logDebug(
            "QuantumApplication",
            "$description app startTime = ${currentMs - QuantumApplication.startT}  lastMarkTime = ${
                (currentMs - lastMarkTime)
            } openSource = $openSource"
        )
        lastMarkTime = currentMs
    }
}
