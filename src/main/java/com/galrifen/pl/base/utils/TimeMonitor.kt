package com.galrifen.pl.base.utils

import android.util.Log

/**
 * Times one flow (app pull-up, a play session): [start] sets the clock, each [record] notes how long after the start a
 * step was reached and hands (monitor id, step, ms) to the caller's callback.
 */
open class TimeMonitor(val id: String, val type: Int) {
    var enabled = false
    var startTime = 0L
    val records = LinkedHashMap<String, Long>()

    fun start() {
        startTime = System.currentTimeMillis()
        records.clear()
    }

    @JvmOverloads
    fun record(step: String, sync: Boolean = false, logEvent: ((String, String, Long) -> Unit)? = null) {
        val elapsed = System.currentTimeMillis() - startTime
        synchronized(records) { records[step] = elapsed }
        Log.d("TimeMonitor", "$id $step $elapsed ms${if (sync) " (sync)" else ""}")
        logEvent?.invoke(id, step, elapsed)
    }
}
