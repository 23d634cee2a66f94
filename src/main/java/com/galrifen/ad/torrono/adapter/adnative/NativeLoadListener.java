/*
 * Receives the TorroNo j callbacks for one builder and maps them onto the mediator listener.
 * Errors become onError. A new Ad becomes a FlatNativeAd, delivered in a one-element list. Clicks
 * pass along the stored ad, and e() destroys it.
 */
package com.galrifen.ad.torrono.adapter.adnative;

import com.torrono.sdk.callback.j;
import com.torrono.sdk.response.Ad;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adobject.AdObject;

import kotlin.collections.CollectionsKt;

/**
 * Turns TorroNo load results into mediator callbacks and keeps the most recently created native
 * ad.
 */
public final class NativeLoadListener implements j {

    public final AdAdapter.AdAdapterListener listener;
    public final com.torrono.sdk.builder.c builder;
    public final AdAdapterConfig config;
    public FlatNativeAd nativeAd;

    public NativeLoadListener(AdAdapter.AdAdapterListener listener, com.torrono.sdk.builder.c builder,
                              AdAdapterConfig adapterConfig) {
        this.listener = listener;
        this.builder = builder;
        this.config = adapterConfig;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
        if (listener != null) {
            // nativeAd stays null until d has run, so a click that arrives earlier passes null to
            // onAdClicked.
            listener.onAdClicked(nativeAd);
        }
    }

    @Override
    public void c(com.torrono.sdk.statics.ErrorCode code) {
        if (listener != null) {
            // A null code maps to -1 with an empty message; a code whose msg is null keeps its
            // number but sends an empty message.
            int errorCode = code != null ? code.code : -1;
            String message;
            if (code == null || (message = code.msg) == null) {
                message = "";
            }
            listener.onError(errorCode, message);
        }
    }

    @Override
    public void d(Ad ad) {
        // The ad is built even when there is no listener, so e() can still destroy it.
        FlatNativeAd adObject = new FlatNativeAd(ad, builder, listener,
                config != null ? config.extras : null);
        if (listener != null) {
            listener.onAdsLoaded(CollectionsKt.listOf(new AdObject[]{adObject}));
        }
        // The ad is stored only after onAdsLoaded returns, so code inside that callback still sees
        // the previous ad here.
        this.nativeAd = adObject;
    }

    @Override
    public void e() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
