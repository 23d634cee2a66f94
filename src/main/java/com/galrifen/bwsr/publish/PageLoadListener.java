/*
 * Receives the WebView and URL of a page once it has loaded.
 */
package com.galrifen.bwsr.publish;

import android.webkit.WebView;

public interface PageLoadListener {

    void onPageLoaded(WebView webView, String url);

}
