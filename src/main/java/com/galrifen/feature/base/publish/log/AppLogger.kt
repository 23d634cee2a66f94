package com.galrifen.feature.base.publish.log

/**
 * The program's logger: a message at or above minLevel (1 verbose, 2 debug, 3 info, 4 warn, 5 error) goes, formatted when a
 * formatter is set, to every listener.
 */
class AppLogger {

    interface LogListener {
        fun onLog(level: Int, tag: String, message: String, t: Throwable?)
    }

    interface Formatter {
        fun format(message: String): String
    }

    var minLevel = 1
    var listeners: List<LogListener> = emptyList()
    var formatter: Formatter? = null

    fun log(level: Int, tag: String, message: String, t: Throwable?) {
        if (level < minLevel) return
        val text = formatter?.format(message) ?: message
        listeners.forEach { it.onLog(level, tag, text, t) }
    }

    /** The log call as a function, for the app's log helper to hold. */
    fun getPrinter(): (Int, String, String, Throwable?) -> Unit = ::log
}
