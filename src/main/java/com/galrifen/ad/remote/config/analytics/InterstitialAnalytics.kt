/*
 * Builds and sends the two interstitial events, prepare and show, through the host event builder.
 * Optional fields are added only when they are non-null. While debug logging is on, the full
 * parameter set is also echoed to the log. Prepare results can carry an elapsed time measured from
 * a start timestamp that the caller supplies.
 */
package com.galrifen.ad.remote.config.analytics

import com.didiglobal.booster.instrument.c
import com.galrifen.ad.remote.config.utils.DebugLog
import com.galrifen.feature.base.publish.PublishHostLocator

object InterstitialAnalytics {

    /**
     * A startTime of zero or less leaves time null, so no duration field is sent. For example,
     * 1,250 ms elapsed is reported as 1200.
     */
    fun reportPrepare(result: String, from: String, status: String? = null, startTime: Long = 0) {
        var time: String? = null
        if (startTime > 0) {
            // elapsed time rounded down to 100 ms
            time = (((System.currentTimeMillis() - startTime) / 100) * 100).toString()
        }
        report("ad_interstitial_prepare", result, from, status, null, time)
    }

    fun reportShow(result: String, from: String, status: String?, type: String?) {
        report("ad_interstitial_show", result, from, status, type, null)
    }

    private fun report(
        code: String, result: String, from: String,
        status: String?, type: String?, time: String?
    ) {
        val paramLog =
            "code: $code, result: $result, from: $from, status: $status, type: $type, time: $time"
        if (DebugLog.enabled) {
            c.logInfo("InterstitialStatic", paramLog)
        }

        val event = PublishHostLocator.getHostBuilder(code).put("result", result).put("from", from)
        if (status != null) event.put("status", status)
        if (type != null) event.put("type", type)
        if (time != null) event.put("duration", time)
        if (code != "ad_interstitial_prepare") {
            event.build()
        } else {
            event.setMode(5)
        }
    }
}
