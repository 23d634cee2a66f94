package com.galrifen.feature.base.publish.log.impl

import com.galrifen.feature.base.publish.log.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Appends one line a message to the file: time, level, tag and message, then the stack trace of t. */
class FileLogListener(private val file: File) : AppLogger.LogListener {
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    @Synchronized
    override fun onLog(level: Int, tag: String, message: String, t: Throwable?) {
        try {
            file.appendText("${timeFormat.format(Date())} $level $tag: $message\n" + (t?.stackTraceToString() ?: ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
