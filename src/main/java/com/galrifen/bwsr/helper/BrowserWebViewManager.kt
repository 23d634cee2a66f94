package com.galrifen.bwsr.helper

import com.galrifen.bwsr.view.BrowserWebView

/**
 * The live web view of each tab, by tab id; a tab that has none yet is created again from its saved state.
 */
object BrowserWebViewManager {
    val webViewMap = HashMap<Long, BrowserWebView>()
}
