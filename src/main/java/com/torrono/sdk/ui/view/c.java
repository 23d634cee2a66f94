package com.torrono.sdk.ui.view;

import android.view.View;

import app.ad.click.AdClicker;
import ad.util.AdTracker;

/** A click on a native banner: opens the ad and stops the banner's refresh. */
public final class c implements View.OnClickListener {
    public final BannerAdView view;

    public c(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        new AdClicker(view.getContext(), "0", "banner").handleClick(view.adContent, new e(view), false);
        AdTracker.reportClicks(view.adContent);
        view.adContent.clickAd = true;
        view.handler.removeCallbacks(view.refreshTask);
    }
}
