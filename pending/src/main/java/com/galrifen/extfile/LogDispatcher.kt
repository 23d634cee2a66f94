package com.galrifen.extfile

/**
 * Forwards every log call to delegate. While delegate is null, messages are dropped.
 */
object LogDispatcher : CodecListObject {

    var delegate: CodecListObject? = null

    override fun logVerbose(tag: String, message: String) {
        delegate?.logVerbose(tag, message)
    }

    override fun logError(tag: String, message: String, throwable: Throwable?) {
        delegate?.logError(tag, message, throwable)
    }

    override fun logWarning(tag: String, message: String) {
        delegate?.logWarning(tag, message)
    }

    override fun logDebug(tag: String, message: String) {
        delegate?.logDebug(tag, message)
    }
}
