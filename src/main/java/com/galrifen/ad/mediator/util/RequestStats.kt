package com.galrifen.ad.mediator.util

import android.os.SystemClock
import com.galrifen.ad.mediator.entity.AdRequest

/**
 * Counts no fills in a row per ad unit. A unit that failed MAX_NO_FILL times in a row is skipped
 * until SKIP_MS have passed since its last failure.
 */
internal object RequestStats {
    private const val MAX_NO_FILL = 3
    private const val SKIP_MS = 10 * 60 * 1000L
    private val noFills = HashMap<String, Pair<Int, Long>>()

    @JvmStatic
    @Synchronized
    fun recordResult(request: AdRequest, success: Boolean, errorCode: Int) {
        val key = request.getUnitid() ?: return
        if (success) {
            noFills.remove(key)
        } else {
            noFills[key] = Pair((noFills[key]?.first ?: 0) + 1, SystemClock.elapsedRealtime())
        }
    }

    @JvmStatic
    @Synchronized
    fun shouldSkipByNoFill(request: AdRequest): Boolean {
        val entry = noFills[request.getUnitid() ?: return false] ?: return false
        return entry.first >= MAX_NO_FILL && SystemClock.elapsedRealtime() - entry.second < SKIP_MS
    }
}
