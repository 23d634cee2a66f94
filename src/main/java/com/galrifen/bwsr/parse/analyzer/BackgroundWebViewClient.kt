/*
 * Drives background video analysis for pages loaded in a WebView. Each page start clears
 * analyzer.analyzing and may report a load event; each history update may report a pre-check and
 * launches the analyzer's URL check. Each page finish looks up the download state for the URL.
 * Page finish and check completion race on that state: whichever sees it settled either injects
 * the video-info script or ends the parse with a null result. A finish that sees no state sets
 * analyzer.analyzing, so the check listener does the work later. Error callbacks only add
 * lifecycle reports.
 */
package com.galrifen.bwsr.parse.analyzer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.didiglobal.booster.instrument.c
import com.lib.jscript.VideoReporter
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.parse.ParseCheckListener
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.feature.base.publish.PublishHostLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The analyzer supplies the download-state map, the analyzing flag, the script engine's report
 * switches and script evaluation; callback receives onParsed(null) whenever a page is judged not
 * downloadable or the check fails.
 */
class BackgroundWebViewClient(
    private val analyzer: BackgroundAnalyzer,
    private val context: Context,
    private val scope: CoroutineScope,
    private val webView: WebView,
    private val callback: BackgroundAnalyzer.ParseCallback
) : WebViewClient() {

    /**
     * Runs for every history update, reloads included, so a new URL check and a new listener are
     * started each time.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        if (!analyzer.jsEngine.skipPreCheckReport()) {
            val jsVersion = ScriptHelper.getLastUpdateTime(context).toString()
            // Uri.parse may yield no host, and any exception is caught, so item_name falls back to
            // an empty string.
            val fromHost = try {
                Uri.parse(url).host
            } catch (e: Exception) {
                null
            } ?: ""
            val property = analyzer.jsEngine.reportParams()
            val item = LinkedHashMap<String, String>()
            item["item_status"] = "pre_check"
            item["item_name"] = fromHost
            item["item_src"] = url
            item["vid_time"] = jsVersion
            // Only a SiteAnalyzer is tagged fore_analyze; every other analyzer is tagged
            // back_analyze.
            item["item_type"] = (if ((analyzer as AbsAnalyzer) is SiteAnalyzer) "fore_analyze" else "back_analyze")
            // Engine parameters are added last, so a key such as item_status in reportParams
            // replaces the fixed value, while the LinkedHashMap keeps its original position; a
            // null value becomes the text "null".
            for (key in property.keys) {
                item[key] = property[key].toString()
            }
            PublishHostLocator.getHostBuilder("video_analyze").putAll(item).report()
        }

        scope.launch {
            val checkListener = object : ParseCheckListener {
                override fun onCheckDataFinished() {

                    c.logInfo(
                        "BackgroundAnalyzer",
                        "checked url finished delayCheck = ${analyzer.analyzing}"
                    )
                    // False here means onPageFinished has not run yet, has already handled a
                    // known state, or this work has already run once. In all cases nothing is
                    // done, to avoid a second evaluation and report.
                    if (analyzer.analyzing) {
                        // Cleared before any work, so a repeated onCheckDataFinished for the same
                        // load finds false and does nothing.
                        analyzer.analyzing = false
                        val jsVersion = ScriptHelper.getLastUpdateTime(context).toString()
                        // States are keyed by stripScheme(url), so http and https forms of one
                        // page should share an entry. A missing entry reads as null and takes the
                        // else branch: no end-support report, but onParsed(null) still runs.
                        val canDownload = analyzer.downloadStates[analyzer.stripScheme(url)]
                        if (canDownload == true) {
                            if (!analyzer.jsEngine.skipEndSupportReport()) {
                                val urlInfo = UrlInfo(url)
                                VideoReporter.reportEndSupport(
                                    analyzer,
                                    urlInfo.host ?: "",
                                    urlInfo,
                                    jsVersion,
                                    true,
                                    analyzer.jsEngine.reportParams()
                                )
                            }
                            // The URL is escaped into a quoted literal before it is spliced into
                            // the script, so quotes or backslashes in it cannot end the argument
                            // early.
                            val video_info = jsStringLiteral(url)
                            analyzer.evaluateJs(view, "javascript:vid_mate_get_video_info($video_info);")
                            if (!analyzer.jsEngine.skipVideoInfoReport()) {
                                VideoReporter.reportVideoInfoStart(analyzer, url, jsVersion, analyzer.jsEngine.reportParams())
                            }
                        } else {
                            if (canDownload == false && !analyzer.jsEngine.skipEndSupportReport()) {
                                val urlInfo = UrlInfo(url)
                                VideoReporter.reportEndSupport(
                                    analyzer,
                                    urlInfo.host ?: "",
                                    urlInfo,
                                    jsVersion,
                                    false,
                                    analyzer.jsEngine.reportParams()
                                )
                            }
                            callback.onParsed(null)
                        }
                    }
                }

                override fun onCheckDataStart() {
                    c.logInfo("BackgroundAnalyzer", "check url start")
                }

                // A failed check ends the parse at once, whether or not the page has finished
                // loading.
                override fun onCheckDataFailure() {
                    c.logInfo("BackgroundAnalyzer", "checked url failure")
                    callback.onParsed(null)
                }
            }

            // The check is given the webView field, while script evaluation in the listener uses
            // the view passed to this callback.
            analyzer.doAnalyze(context, webView, UrlInfo(url), checkListener)
        }

    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        scope.launch {
            // Read inside the coroutine, so the value reflects whatever the URL check has stored
            // by the time this block runs.
            val canDownload = analyzer.downloadStates[analyzer.stripScheme(url)]
            val jsVersion = ScriptHelper.getLastUpdateTime(context).toString()
            c.logInfo(
                "BackgroundAnalyzer",
                "onPageFinished canDownload = $canDownload ，url = $url"
            )
            // true: report support and request video info through the injected script; false:
            // report no support and end with null; null: defer to the check listener.
            if (canDownload == true) {
                if (!analyzer.jsEngine.skipEndSupportReport()) {
                    val urlInfo = UrlInfo(url)
                    VideoReporter.reportEndSupport(
                        analyzer,
                        urlInfo.host ?: "",
                        urlInfo,
                        jsVersion,
                        true,
                        analyzer.jsEngine.reportParams()
                    )
                }
                val video_info = jsStringLiteral(url)
                analyzer.evaluateJs(view, "javascript:vid_mate_get_video_info($video_info);")
                if (!analyzer.jsEngine.skipVideoInfoReport()) {
                    VideoReporter.reportVideoInfoStart(analyzer, url, jsVersion, analyzer.jsEngine.reportParams())
                }
            } else if (canDownload == false) {
                if (!analyzer.jsEngine.skipEndSupportReport()) {
                    val urlInfo = UrlInfo(url)
                    VideoReporter.reportEndSupport(
                        analyzer,
                        urlInfo.host ?: "",
                        urlInfo,
                        jsVersion,
                        false,
                        analyzer.jsEngine.reportParams()
                    )
                }
                callback.onParsed(null)
            } else if (canDownload == null) {
                // the url check is still running; its listener finishes the work
                analyzer.analyzing = true
                c.logInfo("BackgroundAnalyzer", "---- onPageFinished but url check not finished")
            }
        }

    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        c.logInfo("BackgroundAnalyzer", "onPageStarted url = $url")

        // Cleared on each new load, so a listener left from a previous page cannot act until
        // onPageFinished for this load sets the flag again.
        analyzer.analyzing = false
        // The start_load report uses the same fields as the pre_check report in
        // doUpdateVisitedHistory and differs only in item_status.
        if (!analyzer.jsEngine.skipStartLoadReport()) {
            val jsVersion = ScriptHelper.getLastUpdateTime(context).toString()
            val fromHost = try {
                Uri.parse(url).host
            } catch (e: Exception) {
                null
            } ?: ""
            val property = analyzer.jsEngine.reportParams()
            val item = LinkedHashMap<String, String>()
            item["item_status"] = "start_load"
            item["item_name"] = fromHost
            item["item_src"] = url
            item["vid_time"] = jsVersion
            item["item_type"] = (if ((analyzer as AbsAnalyzer) is SiteAnalyzer) "fore_analyze" else "back_analyze")
            for (key in property.keys) {
                item[key] = property[key].toString()
            }
            PublishHostLocator.getHostBuilder("video_analyze").putAll(item).report()
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // errorCode and description are read only from API 23 on; older devices report "unknown
        // error".
        val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            "code = ${error?.errorCode} msg = ${error?.description}"
        } else {
            "unknown error"
        }
        VideoReporter.reportLifeCycle(
            analyzer, "onReceivedError", message
        )
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)

        // Only the primary error code is reported; the outcome of the load is left to the default
        // handling called above.
        VideoReporter.reportLifeCycle(
            analyzer,
            "onReceivedSslError",
            "primaryError = ${error?.primaryError}"
        )
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        VideoReporter.reportLifeCycle(
            analyzer, "onRenderProcessGone", "onRenderProcessGone"
        )
        // The event is reported first; the return value is whatever the default WebViewClient
        // returns.
        return super.onRenderProcessGone(view, detail)
    }

    private fun jsStringLiteral(value: String): String {
        val sb = StringBuilder(value.length + 2).append('"')
        for (ch in value) {
            if ((ch in 'a'..'z') || (ch in 'A'..'Z') || (ch in '0'..'9') || ch in "-_.:/?=&") {
                sb.append(ch)
            } else {
                // toHexString gives lowercase digits, and a Char code is at most 0xFFFF, so
                // padding to four digits always yields exactly four.
                sb.append("\\u").append(Integer.toHexString(ch.code).padStart(4, '0'))
            }
        }
        return sb.append('"').toString()
    }
}
