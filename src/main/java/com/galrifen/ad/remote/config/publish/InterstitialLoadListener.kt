/*
 * Receives load and display callbacks for one interstitial placement and feeds them into
 * RemoteConfig's shared per-placement maps and into analytics. A load success or failure clears
 * the config's enabled flag, updates the failure-status map, reports a prepare event timed from
 * the config's start time, and notifies RemoteConfig. Each showing bumps two counters: a per-day
 * counter kept in preferences, and an in-memory counter that is pushed to any registered click
 * listener. Dismissal resets the in-memory counter and removes the placement's listener and close
 * callback.
 */
package com.galrifen.ad.remote.config.publish

import com.galrifen.ad.mediator.publish.MediationAdLoader
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.remote.config.analytics.InterstitialAnalytics
import com.galrifen.ad.remote.config.model.RemoteAdConfig
import com.galrifen.ad.remote.config.utils.AdPrefs
import com.galrifen.ad.remote.config.utils.DayUtils
import com.galrifen.ad.remote.config.utils.DebugLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class InterstitialLoadListener(
    private val placementId: String,
    private val adConfig: RemoteAdConfig
) : MediationAdLoader.AdLoadListener {
    /**
     * Counts showings since the last dismissal and is reset to 0 in onAdDismissed.
     */
    var clickCount = 0


    override fun onAdLoaded() {
        DebugLog.log("prepare ---- onLoadSuccess: $placementId")
        InterstitialAnalytics.reportPrepare(
            "suc", placementId,
            startTime = adConfig.startTime
        )
        adConfig.enabled = false
        RemoteConfig.failStatuses.remove(placementId)
        RemoteConfig.onLoadResult(placementId, true)

    }

    override fun onAdFailed(errorCode: Int, errorMsg: String) {
        DebugLog.log("prepare ---- onLoadError: $placementId errorCode:$errorCode, errorMsg:$errorMsg")
        adConfig.enabled = false
        RemoteConfig.failStatuses[placementId] = "prepare_nofill"
        InterstitialAnalytics.reportPrepare(
            "fail", placementId,
            "load_fail", adConfig.startTime
        )
        RemoteConfig.onLoadResult(placementId, false)
    }

    override fun onAdShown(adObject: AdObject) {
        increaseTodayClickCount()
        addClickCount()
    }

    override fun onAdDismissed(adObject: AdObject?, error: Boolean) {
        clickCount = 0
        RemoteConfig.clickListeners.remove(placementId)
        // remove hands back the callback while taking it out of the map, so a registered callback
        // runs at most once.
        val closeCallback = RemoteConfig.closeCallbacks.remove(placementId)
        closeCallback?.invoke()
    }

    private fun addClickCount() {
        clickCount++
        RemoteConfig.clickListeners[placementId]?.invoke(clickCount)
    }

    private fun increaseTodayClickCount() {
        var todayClickCount = AdPrefs.prefs().getInt("today_click_count", 0)
        var lastTime = AdPrefs.prefs().getLong("final_click_time", 0)
        // If the stored time is from an earlier day, or is the default 0 because nothing has been
        // stored yet, the count restarts at 0 before this showing is added.
        if (!DayUtils.isSameDay(lastTime)) {
            todayClickCount = 0
        }
        todayClickCount += 1
        lastTime = AdPrefs.prefs().getLong("final_click_time", 0)
        DebugLog.log(
            "addClickCount -> click count: $todayClickCount, lastTime: " + SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.US
            ).format(Calendar.getInstance().apply { timeInMillis = lastTime }.time)
        )

        AdPrefs.setInt("today_click_count", todayClickCount)
        AdPrefs.setLong("final_click_time", System.currentTimeMillis())
    }
}
