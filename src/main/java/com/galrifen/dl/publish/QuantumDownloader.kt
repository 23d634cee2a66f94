package com.galrifen.dl.publish

/** A link to analyze with [QuantumDownloader.analyze]. */
data class AnalyzeParams(val url: String)

/** [httpCode] is the check's result code (10000 when the link was read), [code] the content type found. */
data class AnalyzeResult(val httpCode: Int, val code: String?)

/** The app's facade over the download library: analyze checks a link with [DownloadManager.checkUrl]. */
class QuantumDownloader private constructor() {
    companion object {
        val instance by lazy { QuantumDownloader() }
    }

    /** The callback runs once, on the main thread. */
    fun analyze(params: AnalyzeParams, callback: (AnalyzeResult) -> Unit) {
        DownloadManager.checkUrl(DownloadUrl(params.url)) { callback(AnalyzeResult(it.resultCode, it.contentType)) }
    }
}
