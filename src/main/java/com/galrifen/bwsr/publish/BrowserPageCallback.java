/*
 * Hooks for events of a browser page: the fragment and its WebView being created or destroyed, a
 * custom view or toolbar appearing, a parsed video, URL changes, resets and load progress.
 * isLoading lets the implementer report whether a page is still loading.
 */
package com.galrifen.bwsr.publish;

import android.os.Bundle;
import android.view.View;

import com.galrifen.bwsr.page.BrowserFragment;
import com.galrifen.bwsr.pojo.VideoParseInfo;
import com.galrifen.bwsr.view.BrowserWebView;

/**
 * @desc: Web页事件回调
 */
public interface BrowserPageCallback {

    /**
     * Fragment创建
     */
    void onFragmentReady(BrowserFragment fragment, Bundle savedInstanceState);

    /**
     * Fragment销毁
     */
    void onDestroy();

    /**
     * WebView创建
     */
    void onWebViewCreated(BrowserWebView webView);

    /**
     * WebView销毁
     */
    void onWebViewDestroyed(BrowserWebView webView);

    /**
     * 显示自定义页面
     *
     * @param view 自定义View
     */
    void onCustomViewShown(View view);

    /**
     * Toolbar attach
     *
     * @param toolbar Toolbar View
     */
    void onToolbarAttached(View toolbar);

    void onVideoParsed(VideoParseInfo videoParseInfo);

    void onUrlChanged(String url);

    void onPageReset();

    void onProgressChanged(int progress, boolean complete);

    boolean isLoading();
}
