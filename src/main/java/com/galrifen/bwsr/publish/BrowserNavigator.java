package com.galrifen.bwsr.publish;

import android.view.View;

import com.galrifen.bwsr.view.BrowserWebView;

/**
 * desc: BrowserFragment内部状态的方法
 */
public interface BrowserNavigator {

    /**
     * Root view holding the page content.
     */
    View getContentView();

    /**
     * WebView解除绑定
     */
    void onDetachWebView(BrowserWebView webView);

    /**
     * WebView绑定
     */
    void onAttachWebView(BrowserWebView webView);

    /**
     * onResume
     */
    void onResume();

    void goBack();

    /**
     * Pairs with goBack; reports whether back history exists.
     */
    boolean canGoBack();

    void onReload();

    /**
     * Pairs with onReload; reports whether the page can be refreshed now.
     */
    boolean canRefresh();

    /**
     * onPause
     */
    void onPause();

    /** Whether the navigator shows an ad over the page (the progress bar stays hidden then). */
    boolean isAdVisible();
}
