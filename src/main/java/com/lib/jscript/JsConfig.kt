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

    // The analyzers ask under these names: each report kind goes out once a run, and isReady starts a new run.
    fun isReady() = reset()
    fun isAnalyzeReportDisabled() = markLaunched()
    fun skipStartLoadReport() = markEnded()
    fun skipPreCheckReport() = markSupported()
    fun isCheckReportDisabled() = markChecked()
    fun isRequestReportDisabled() = markRequested()
    fun isVideoReportDisabled() = markScriptEnded()
    fun skipEndSupportReport() = markSupportEnded()
    fun skipVideoInfoReport() = markVideoStarted()
    fun isCancelled() = markVideoEnded()
    fun getParams() = source
    fun reportParams() = source
    fun setParams(params: Map<String, String>) { source = params }
}
