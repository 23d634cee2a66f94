package com.galrifen.player.mvp.presenter;

import com.github.lzyzsd.jsbridge.d;
import com.galrifen.bwsr.view.BrowserWebView;

public final class SharedPrefJsHandler implements com.github.lzyzsd.jsbridge.a {
    public final BrowserWebView webView;

    public SharedPrefJsHandler(BrowserWebView browserWebView) {
        this.webView = browserWebView;
    }

    @Override
    public final void a(String str, d callback) {
        if (!(str == null || str.length() == 0)) {
            callback.a(String.valueOf(com.didiglobal.booster.instrument.sharedpreferences.io.b.g(this.webView.getContext(), str)));
        }
    }
}
