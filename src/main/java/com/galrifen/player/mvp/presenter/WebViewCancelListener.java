/*
 * When the dialog is cancelled, resumes the given WebView and its JavaScript timers.
 */
package com.galrifen.player.mvp.presenter;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class WebViewCancelListener implements DialogInterface.OnCancelListener {
    public final WebView webView;

    public WebViewCancelListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.webView.onResume();
        // resumeTimers acts process-wide, restarting timers for every WebView in the app, not just
        // this one.
        this.webView.resumeTimers();
    }
}
