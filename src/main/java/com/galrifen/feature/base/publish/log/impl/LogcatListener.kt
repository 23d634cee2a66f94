package com.galrifen.feature.base.publish.log.impl

import android.util.Log
import com.galrifen.feature.base.publish.log.AppLogger

/** Writes to logcat; levels 1 to 5 are verbose to error. */
class LogcatListener : AppLogger.LogListener {
    override fun onLog(level: Int, tag: String, message: String, t: Throwable?) {
        Log.println(level.coerceIn(1, 5) + 1, tag, if (t == null) message else message + '\n' + Log.getStackTraceString(t))
    }
}
