package com.galrifen.bwsr.view

import android.content.Context
import android.webkit.WebView
import com.galrifen.bwsr.publish.PageLoadListener

/**
 * How a BrowserWebView loads a URL when no other loader is set: straight into its web view.
 */
class DefaultUrlLoader(@Suppress("UNUSED_PARAMETER") context: Context) : PageLoadListener {
    override fun onPageLoaded(webView: WebView, url: String?) {
        if (!url.isNullOrEmpty()) webView.loadUrl(url)
    }
}
