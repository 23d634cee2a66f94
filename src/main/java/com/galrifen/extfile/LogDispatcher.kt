/*
 * Forwards every log call to an optional delegate logger; while delegate is null, each call does
 * nothing, so logging stays off until one is assigned.
 */
package com.galrifen.extfile

object LogDispatcher : ExtFileLogger {

    var delegate: ExtFileLogger? = null

    override fun info(tag: String, message: String) {
        delegate?.info(tag, message)
    }

    override fun error(tag: String, message: String, throwable: Throwable?) {
        delegate?.error(tag, message, throwable)
    }

    override fun warn(tag: String, message: String) {
        delegate?.warn(tag, message)
    }

    override fun debug(tag: String, message: String) {
        delegate?.debug(tag, message)
    }
}
