/*
 * Handles a URL-start-load event by passing the URL to the active tab's loader, which is its
 * urlLoader or else defaultUrlLoader. A null URL throws IllegalArgumentException, and with no
 * active tab or web view nothing is loaded.
 */
package com.galrifen.bwsr.page

import com.didiglobal.booster.instrument.c
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.view.BrowserWebView

internal object UrlLoadStartAction : (String?) -> Unit {
    override fun invoke(url: String?) {
        requireNotNull(url)
        c.logInfo("BrowserFragment", "EVENT_URL_START_LOAD: $url")
        BrowserTabManager.activeTab?.let { tab ->
            val webView: BrowserWebView? = tab.webView
            webView?.let {
                c.logInfo("BrowserFragment", "${webView.hashCode()} load url $url")
                (webView.urlLoader ?: webView.defaultUrlLoader).onPageLoaded(webView.webView, url)
            }
        }
    }
}
