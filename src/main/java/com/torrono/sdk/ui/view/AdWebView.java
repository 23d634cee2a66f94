package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// EN: Ad WebView that keeps its content pinned at the top-left corner.
// ZH: 内容固定在左上角的广告Webview。
public class AdWebView extends WebView {

    public AdWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    // EN: Automatically resets the scroll position.
    // ZH: 自动重置滚动位置。
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Pins the content at the origin after every scroll. The nested scroll change finds the
        // position already at 0,0, so it does not loop.
        scrollTo(0, 0);
    }
}
