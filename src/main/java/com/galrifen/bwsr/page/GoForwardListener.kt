/*
 * Moves the active browser tab one step forward, and does nothing when there is no tab, no web
 * view or no forward history.
 */
package com.galrifen.bwsr.page

import android.view.View
import com.galrifen.bwsr.helper.BrowserTabManager

object GoForwardListener : View.OnClickListener {

    override fun onClick(v: View?) {
        val tab = BrowserTabManager.activeTab
        val webView = tab?.webView
        if (webView != null && webView.canGoForward()) {
            webView.webView.goForward()
        }
    }
}
