package com.galrifen.feature.base.publish.log.impl

import com.galrifen.feature.base.publish.log.Logger2

/** Prefixes a message with the name of the thread that logs it. */
class ThreadInfoFormatter : Logger2.Formatter {
    override fun format(message: String): String = "[${Thread.currentThread().name}] $message"
}
