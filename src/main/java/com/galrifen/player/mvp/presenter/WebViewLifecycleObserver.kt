/*
 * Tells the web page whether it is visible by calling its webViewPageVisible handler: "true" when
 * the lifecycle resumes and "false" when it pauses.
 */
package com.galrifen.player.mvp.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galrifen.bwsr.view.BrowserWebView

class WebViewLifecycleObserver(val presenter: WebViewJsPresenter, val webView: BrowserWebView) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // All other lifecycle events leave the page's visibility unchanged.
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                webView.callHandler("webViewPageVisible", "true", null)
            }
            Lifecycle.Event.ON_PAUSE -> {
                webView.callHandler("webViewPageVisible", "false", null)
            }
            else -> {
            }
        }
    }
}
