/*
 * Implements the TorroNo j callback for one FlatNativeAd. Each call reads the ad's listener and
 * view fresh, so either one may be null or set later.
 */
package com.galrifen.ad.torrono.adapter.adnative;

import com.torrono.sdk.callback.j;
import com.torrono.sdk.response.Ad;
import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;

/**
 * Forwards TorroNo events for an already created native ad to the mediator listener and to the
 * ad's view.
 */
public final class NativeAdCallback implements j {
    public final FlatNativeAd nativeAd;

    public NativeAdCallback(FlatNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void a() {
        // Here a() reports onAdLoaded to the mediator and then onAdShown to the view, skipping
        // whichever of the two is null.
        AdAdapter.AdAdapterListener callback = nativeAd.callback;
        if (callback != null) {
            callback.onAdLoaded(nativeAd);
        }
        NativeAdView adView = nativeAd.adView;
        if (adView != null) {
            adView.onAdShown();
        }
    }

    @Override
    public void b() {
        AdAdapter.AdAdapterListener callback = nativeAd.callback;
        if (callback != null) {
            callback.onAdClicked(nativeAd);
        }
    }

    /**
     * c and d are left empty; load errors and new ads are handled by NativeLoadListener.
     */
    @Override
    public void c(com.torrono.sdk.statics.ErrorCode errorCode) {
    }

    @Override
    public void d(Ad ad) {
    }

    @Override
    public void e() {
        nativeAd.destroy();
    }
}
