/*
 * Runs video parsing through the held analyzer strategy, in a background mode or a foreground
 * mode. The background path registers the caller's callback in the BackgroundAnalyzer's map and
 * builds a hidden one-pixel WebView. The page in that WebView reports back through a JsObject
 * bridge named vbrowser, and then the URL is loaded. Results arrive later through
 * AnalyzerCallback, which removes the map entry and destroys the WebView. The foreground path only
 * hands an existing WebView to a SiteAnalyzer.
 */
package com.galrifen.bwsr.parse

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import com.didiglobal.booster.instrument.c
import com.lib.jscript.VideoReporter
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.analyze.JsObject
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.parse.analyzer.AbsAnalyzer
import com.galrifen.bwsr.parse.analyzer.AnalyzerCallback
import com.galrifen.bwsr.parse.analyzer.BackgroundAnalyzer
import com.galrifen.bwsr.parse.analyzer.BackgroundWebViewClient
import com.galrifen.bwsr.parse.analyzer.SiteAnalyzer
import com.galrifen.bwsr.pojo.UrlInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VideoAnalyzerImpl(val strategy: AbsAnalyzer) {

    fun analyzeBG(
        url: UrlInfo,
        context: Context,
        scope: CoroutineScope,
        cb: BackgroundAnalyzer.ParseCallback,
        source: Map<String, String>
    ) {
        scope.launch {
            val analyzer =
                if (strategy is BackgroundAnalyzer) {
                    strategy
                } else {
                    // The throw happens inside the launched coroutine, so it goes to the scope's
                    // exception handling rather than to the caller of analyzeBG, and cb is never
                    // called.
                    throw IllegalArgumentException("strategy must instance of BackgroundAnalyzer")
                }

            // The bundled asset page is never analyzed: the callback gets null at once and no
            // WebView is created.
            if (url.url == "file:///android_asset/index.html") {
                cb.onParsed(null)
                return@launch
            }

            c.logInfo(TAG, "background analyze start......")

            //Add temporary callback mapping
            synchronized(analyzer.lock) {
                // Only the first callback for a URL is kept. A second analyzeBG call for the same
                // URL, made while the first is pending, does not store its cb in the map.
                if (!analyzer.callbacks.containsKey(url.url)) {
                    analyzer.callbacks[url.url] = cb
                }
            }

            val bw = WebView(context).apply {
                // removeWebView searches the decor view for this id. The view is attached only
                // when context is an Activity, so with any other context it cannot be found that
                // way.
                id = R.id.af4
                val layoutParam = ViewGroup.LayoutParams(1, 1)
                (context as? Activity)?.run {
                    (window.decorView as ViewGroup).addView(this@apply, layoutParam)
                }
                settings.javaScriptEnabled = true
                webViewClient = BackgroundWebViewClient(
                    analyzer,
                    context,
                    scope,
                    this,
                    cb
                )
            }

            val callback = AnalyzerCallback(analyzer, bw, url, context)
            // This replaces any earlier holder callback, so the holder points at the most recent
            // analysis.
            analyzer.callbackHolder.callback = callback
            // The bridge is added before loadUrl so that it is present for the page being loaded.
            bw.addJavascriptInterface(JsObject(callback), "vbrowser")
            bw.loadUrl(url.url)

            if (!analyzer.jsEngine.isReady()) {
                // 仅在js脚本尚未下载就绪时才上报,并且只在后台解析时上报
                analyzer.jsEngine.setParams(source)
                // AnalyzerCallback reads startTime when it reports the end of the analysis.
                analyzer.startTime = System.currentTimeMillis()
                // Uses the URL the WebView reports, and falls back to the request when the WebView
                // has none yet.
                val callUrl = if (bw.url != null) UrlInfo(url = bw.url) else url
                VideoReporter.instance.reportLaunch(
                    analyzer,
                    callUrl.host ?: "",
                    callUrl,
                    ScriptHelper.instance.getLastUpdateTime(context).toString(),
                    analyzer.jsEngine.getParams()
                )
            }
        }
    }

    suspend fun analyzeFG(url: UrlInfo, webView: WebView, activity: Context, callback: ParseCheckListener) {
        // Unlike analyzeBG, a mismatched strategy or the asset page returns quietly without
        // notifying callback.
        if (strategy !is SiteAnalyzer) {
            return
        }
        if (url.url == "file:///android_asset/index.html") {
            return
        }
        strategy.doAnalyze(activity, webView, url, callback)
    }

    companion object {
        private const val TAG = "BackgroundAnalyzer"
    }
}
