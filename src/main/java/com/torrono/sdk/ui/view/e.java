package com.torrono.sdk.ui.view;

/** A banner ad's click, told to the banner's listener. */
public final class e implements com.torrono.sdk.callback.b {
    public final BannerAdView view;

    public e(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void click() {
        view.adManager.a();
    }
}
