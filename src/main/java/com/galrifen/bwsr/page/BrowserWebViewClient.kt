/*
 * Passes a BrowserWebView's page events to its BrowserFragment and the fragment's view model. Page
 * starts clear the download state and hide the analyze button, save history, and send launch
 * statistics once per distinct scheme-trimmed URL. Page finishes send at most one end-support
 * report per URL, and only after canDownload is known, then update forward navigation and rerun
 * video analysis. The view model's lastUrl and logFinished are shared across these callbacks:
 * onPageStarted sets lastUrl and clears logFinished, and onPageFinished sets logFinished once it
 * reports. Load errors go to handleUrlLoadError and URL overrides go to fragment.urlReaction.
 */
package com.galrifen.bwsr.page

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.c
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lib.jscript.VideoReporter
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.bwsr.publish.event.DefaultWebViewClient
import com.galrifen.bwsr.view.BrowserWebView
import kotlinx.coroutines.launch

internal class BrowserWebViewClient(
    private val fragment: BrowserFragment,
    private val webView: BrowserWebView
) : DefaultWebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        c.logDebug("BrowserFragment", "onPageStarted ${webView.inited}")
        // Until the web view is inited, a page start is only logged.
        if (webView.inited) {
            fragment.vm().canDownload = null
            fragment.view!!.findViewById<FloatingActionButton?>(R.id.e4)?.hide()
            fragment.pendingAnalyticsButtonShow = false
            fragment.updateUIByUrl(url)
            if (!fragment.isConfig(16)) {
                fragment.vm().saveHistoryAndRecordVisit(url)
            }
            // A start on the same trimmed URL, for example an http page going to its https form,
            // does not send the statistics again, and the default URL never does.
            if (fragment.vm().lastUrl != fragment.vm().trimHttp(url) && url != BrowserTab.DEFAULT_URL) {
                fragment.vm().logFinished = false
                fragment.vm().lastUrl = fragment.vm().trimHttp(url)
                if (!(fragment.vm() as BrowserVM).foregroundAnalyze.jsEngine.skipStartLoadReport()) {
                    fragment.vm().statisticLaunch(view)
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return fragment.urlReaction(url, webView)
    }

    override fun onReceivedSslError(view: WebView, sslErrorHandler: SslErrorHandler, e: SslError): Boolean {
        c.logInfo("BrowserFragment", "onReceivedSslError error url-> ${e.url}")
        return false
    }


    override fun onPageFinished(view: WebView, url: String) {
        // If canDownload is still null here, logFinished stays false, so a later finish for the
        // same URL can still send the report.
        if (!fragment.vm().logFinished) {
            if ((fragment.vm() as BrowserVM).lastUrl == fragment.vm().trimHttp(url)) {
                if (fragment.vm().canDownload != null) {
                    fragment.vm().logFinished = true
                    if (!(fragment.vm() as BrowserVM).foregroundAnalyze.jsEngine.skipEndSupportReport()) {
                        val urlInfo = UrlInfo(url)
                        VideoReporter.reportEndSupport(
                            (fragment.vm() as BrowserVM).foregroundAnalyze,
                            urlInfo.host ?: "",
                            urlInfo,
                            ScriptHelper.getLastUpdateTime(fragment.requireContext()).toString(),
                            fragment.vm().canDownload
                                ?: false,
                            fragment.vm().statisticSource
                        )
                    }
                }
            }
        }

        // A blank page with no URL on the web view marks the page finished and deletes the active
        // tab, skipping the UI updates below.
        if ("about:blank" == url && webView.url == null) {
            fragment.pageFinished = true
            BrowserTabManager.activeTab?.let { tab -> BrowserTabManager.deleteTab(tab) }
            return
        }
        c.logDebug("BrowserFragment", "onPageFinished ${webView.inited}")
        val forwardView = fragment.view!!.findViewById<AppCompatImageView?>(R.id.mv)
        // Without the forward button in the fragment's view, the error is logged and the UI is
        // left unchanged.
        if (forwardView == null) {
            c.logDebug("VaultWebView", "webview ${webView.webView!!.hashCode()}")
            c.logError(
                "BrowserFragment",
                "onPageFinished error",
                IllegalStateException("webview= ${view.hashCode()}")
            )
            return
        }
        if (webView.inited) {
            fragment.view!!.findViewById<ImageView>(R.id.mv)
                .setEnabled(webView.canGoForward())
            fragment.pageFinished = true
            // The video checks wait until the fragment is resumed.
            fragment.lifecycleScope.launchWhenResumed {
                fragment.getVideoInfoAgainIfNeed()
                fragment.autoAnalyzeIfNeed()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        c.logInfo("BrowserFragment", "onReceivedHttpError error url->${request.url} code->${errorResponse?.statusCode}")
        // Every HTTP error is passed on with its request URL, including those from subresources,
        // since the main frame is not checked.
        fragment.vm().handleUrlLoadError(request.url.toString())
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        c.logInfo("BrowserFragment", "redirect test url -> $url")
        return fragment.urlReaction(url, webView)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        c.logInfo("BrowserFragment", "onReceivedError failingUrl -> $failingUrl")
        fragment.vm().handleUrlLoadError(failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedResourceError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ): Boolean {
        // Resource errors take the same route as the other load errors and are always reported as
        // not consumed.
        c.logInfo("BrowserFragment", "onReceivedError failingUrl -> ${request.url}")
        fragment.vm().handleUrlLoadError(request.url.toString())
        super.onReceivedResourceError(view, request, error)
        return false
    }


    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        // Below API 26 the loss is reported as not handled, so the platform's default handling
        // applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        // With an active tab, the dead view is destroyed and a new active tab is opened; true is
        // returned either way.
        BrowserTabManager.activeTab?.let {
            view.destroy()
            BrowserTabManager.addTabWithUrl(isActive = true)
        }
        return true
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        c.logDebug("BrowserFragment", "doUpdateVisitedHistory ${webView.inited}")
        if (webView.inited) {
            fragment.updateUIByUrl(url)
            BrowserTabManager.activeTab?.run {
                // When compareUrl finds a different page, the old title and favicon are cleared so
                // they are not shown for the new URL.
                if (!fragment.vm().compareUrl(this.url, url)) {
                    this.title = ""
                    this.favicon = null
                }
                this.url = url
                BrowserTabManager.updateTab(this)
            }
            fragment.view!!.findViewById<FloatingActionButton?>(R.id.e4)?.hide()
            fragment.pendingAnalyticsButtonShow = false
            // The analysis is tied to the view lifecycle, so it is cancelled when the fragment's
            // view is destroyed.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                val context = fragment.requireContext()
                fragment.vm().analyzeFG(UrlInfo(url), view, context, fragment)
            }
        }
    }
}
