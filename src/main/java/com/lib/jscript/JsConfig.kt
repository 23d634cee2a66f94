package com.lib.jscript

/**
 * Progress of one script run. Each mark method sets its flag and returns the previous value.
 */
interface JsConfig {
    var source: Map<String, String>

    fun reset(): Boolean

    fun markEnded(): Boolean

    fun markSupported(): Boolean

    fun markScriptEnded(): Boolean

    fun markLaunched(): Boolean

    fun markSupportEnded(): Boolean

    fun markVideoEnded(): Boolean

    fun markVideoStarted(): Boolean

    fun markRequested(): Boolean

    fun markChecked(): Boolean
}
