/*
 * Receives the page-side results of one background analysis and closes it out. One of two calls,
 * dismissAnalyzeDialog for a null result or showParseDialog for parsed info, takes the request's
 * callback out of the analyzer's map and delivers the outcome. The end is reported to
 * VideoReporter unless the script engine was cancelled, and then the WebView is disarmed and
 * destroyed. The entry is removed on the first of these calls, so a later call finds no callback
 * and delivers nothing.
 */
package com.galrifen.bwsr.parse.analyzer

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.MainThread
import com.didiglobal.booster.instrument.c
import com.lib.jscript.VideoReporter
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.parse.ParseDialogCallback.ParseDialogCallbackAdapter
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.bwsr.pojo.VideoParseInfo

class AnalyzerCallback(
    val analyzer: BackgroundAnalyzer,
    val webView: WebView,
    val request: UrlInfo,
    context: Context
) : ParseDialogCallbackAdapter() {

    /**
     * Holds the script's last update time as text, the same value analyzeBG sends with its launch
     * report.
     */
    val deviceId: String = ScriptHelper.instance.getLastUpdateTime(context).toString()

    override fun callWebView(js: String) {
        analyzer.evaluateJs(webView, js)
    }

    override fun dismissAnalyzeDialog(reason: String?) {
        if (analyzer.jsEngine.isCancelled().not()) {
            // The failure is reported whether or not a callback is still registered, unlike the
            // success path.
            VideoReporter.instance.reportVideoInfoEnd(
                analyzer,
                webView.url ?: "",
                deviceId,
                analyzer.startTime,
                false,
                analyzer.jsEngine.getParams(),
                reason
            )
        }
        // The callback is read before removal so that it can still be invoked after its entry is
        // gone.
        val callback = analyzer.callbacks[request.url]
        analyzer.removeCallback(request.url)
        callback?.onParsed(null)
        webView.apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = false
            destroy()
        }
    }

    @MainThread
    override fun onDownloadBtnStateChange(enabled: Boolean) {
        c.logInfo(TAG, "onDownloadBtnStateChange = $enabled")
        val url = webView.url
        if (url != null) {
            // Keyed by the URL as returned by stripScheme rather than the raw URL. When the
            // WebView has no URL, the map is left unchanged.
            analyzer.downloadStates[analyzer.stripScheme(url)] = enabled
        }
    }

    @MainThread
    override fun showParseDialog(info: VideoParseInfo?) {
        c.logInfo(TAG, "showParseDialog = ${info?.title}")
        val callback = analyzer.callbacks[request.url]
        analyzer.removeCallback(request.url)
        // A missing callback means the analysis was already closed out. Nothing is delivered or
        // reported then, but the WebView is still torn down.
        if (callback != null) {
            callback.onParsed(info)
            if (analyzer.jsEngine.isCancelled().not()) {
                VideoReporter.instance.reportVideoInfoEnd(
                    analyzer,
                    webView.url ?: "",
                    deviceId,
                    analyzer.startTime,
                    true,
                    analyzer.jsEngine.getParams()
                )
            }
        }

        webView.apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = false
            destroy()
        }
    }

    companion object {
        private const val TAG = "BackgroundAnalyzer"
    }
}
