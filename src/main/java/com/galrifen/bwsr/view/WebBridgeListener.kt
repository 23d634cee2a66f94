package com.galrifen.bwsr.view

import android.webkit.WebView
import com.galrifen.bwsr.publish.event.DefaultWebViewClient

/**
 * Hands the page's JsBridge messages (yy:// URLs) to the bridge of the BrowserWebView that holds the page.
 */
class WebBridgeListener : DefaultWebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        (view.parent as? BrowserWebView)?.bridgeHelper?.shouldOverrideUrlLoading(url) == true
}
