/*
 * JavaScript bridge handler that answers a string request with the isAppInstalled result for the
 * web view's context, sent back as "true" or "false".
 */
package com.galrifen.player.mvp.presenter;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.galrifen.bwsr.view.BrowserWebView;

public final class SharedPrefJsHandler implements BridgeHandler {
    public final BrowserWebView webView;

    public SharedPrefJsHandler(BrowserWebView browserWebView) {
        this.webView = browserWebView;
    }

    @Override
    public final void handler(String str, CallBackFunction callback) {
        // For null or empty input no reply is sent, so the page's callback is never invoked.
        if (!(str == null || str.length() == 0)) {
            callback.onCallBack(String.valueOf(com.didiglobal.booster.instrument.sharedpreferences.io.b.isAppInstalled(this.webView.getContext(), str)));
        }
    }
}
