package com.galrifen.feature.base.publish.log.impl

import com.galrifen.feature.base.publish.log.AppLogger

/** Prefixes a message with the name of the thread that logs it. */
class ThreadInfoFormatter : AppLogger.Formatter {
    override fun format(message: String): String = "[${Thread.currentThread().name}] $message"
}
