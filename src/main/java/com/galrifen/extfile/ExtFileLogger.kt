package com.galrifen.extfile

/**
 * Receives the log lines of the external-file helpers; the app installs one with ExtFileHelper.setLogger.
 */
interface ExtFileLogger {
    fun debug(tag: String, message: String)

    fun error(tag: String, message: String, e: Throwable?)

    fun info(tag: String, message: String)

    fun warn(tag: String, message: String)
}
