/*
 * Times a pull_up flow on top of TimeMonitor: report() can first log a pull_up_time event with raw
 * and adjusted elapsed times, then always hands content to record().
 */
package com.galrifen.player.utils

import com.galrifen.pl.base.utils.TimeMonitor

class PullUpReporter : TimeMonitor("pull_up", 2) {

    var hasItemStatus: Boolean = false

    fun report(content: String, force: Boolean = false, sync: Boolean = false, logEvent: ((String, String, Long) -> Unit)? = null) {
        if (force) {
            val time = System.currentTimeMillis()
            var tagT = content
            // "start_play" is reported under the "c1" type
            if (tagT == "start_play") tagT = "c1"
            EventTracker.getInstance().logEventPairs(
                "pull_up_time",
                tagT,
                (time - startTime).toString(),
                "item_type",
                tagT,
                "item_status",
                (if (hasItemStatus) 1 else 0).toString(),
                "duration",
                (time - startTime - pauseDuration - firstOpenDuration).toString(),
                "state",
                if (pauseDuration == 0L && firstOpenDuration == 0L) "other" else "first_open"
            )
            // Cleared after each forced report, so the next event reports 0 unless the flag is set
            // again.
            hasItemStatus = false
        }
        record(content, sync, logEvent)
    }

    /**
     * Shared by all instances; this code only reads pauseDuration and firstOpenDuration.
     */
    companion object {
        var sessionStartTime: Long = 0L
        var pauseDuration: Long = 0L
        var lastOpenTime: Long = 0L
        @JvmField var firstOpenDuration: Long = 0L
    }

}
