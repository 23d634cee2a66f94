/*
 * Loads one AdMob app-open ad for the mediator and reports the outcome through the given listener.
 * It builds a plain request and asks AppOpenAd for a portrait ad, using the config's adapter name
 * as the ad unit id. On success the listener gets a one-element list holding an AppOpenAdWrapper
 * tied to the same listener and extras. On failure it gets the SDK error code and message.
 */
package com.galrifen.ad.admob.adapter.openad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

public class AppOpenAdAdapter implements AdAdapter {

    @Override
    public void load(Context context, AdAdapterConfig adapterConfig, AdAdapterListener listener) {
        // The request carries no extras and no configurer settings; every load is a default
        // request.
        AdRequest request = new AdRequest.Builder()
                .build();
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("requestAd: ");
        AppOpenAd.load(context, adapterConfig.adapterName, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAppOpenAdFailedToLoad: ");
                        listener.onError(loadAdError.getCode(), loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                        // The wrapper keeps the listener, so show-time events reach the same
                        // mediator callback that saw the load.
                        listener.onAdsLoaded(java.util.Collections.singletonList(
                                new AppOpenAdWrapper(appOpenAd, adapterConfig.extras, listener)));
                    }
                });
    }
}
