package com.galrifen.ad.admob.adapter.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galrifen.ad.admob.adapter.adnative.AdmobNativeAdapter.AdmobNativeLoader;
import com.galrifen.ad.admob.adapter.utils.ActivityProvider;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Loads an interstitial directly from AdMob. When the JSON in appId sets fake_full_ad, it uses the
 * native loader instead, and the result is reported as an interstitial.
 */
public class AdmobInterstitialAdapter implements AdAdapter {

    public final ActivityProvider activityProvider;

    public AdmobInterstitialAdapter(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public void load(Context context,
                     AdAdapterConfig params,
                     AdAdapterListener listener) {
        JSONObject json = null;
        String str = params.appId;
        // appId is parsed only when it passes this check. Bad JSON is logged and treated as if no
        // settings were given.
        if (str != null && StringsKt.startsWith(str, "{", false)) {
            try {
                json = new JSONObject(str);
            } catch (Exception e) {
                Log.e("JsonParser", "parseJson: " + e.getLocalizedMessage());
            }
        }


        boolean fakeFullAd = false;
        if (json != null) {
            // optBoolean yields false when the key is missing, so the plain interstitial path is
            // the default.
            fakeFullAd = json.optBoolean("fake_full_ad");
        }

        if (fakeFullAd) {
            // Load a native ad and present it as an interstitial
            AdmobInterstitialRequest interstitialRequest = new AdmobInterstitialRequest(context, params, listener);
            AdmobNativeLoader nativeAdLoader = new AdmobNativeLoader();
            // AdmobInterstitialCallback replaces the native results with the request object before
            // they reach the listener.
            nativeAdLoader.load(interstitialRequest.context,
                    interstitialRequest.params,
                    new AdmobInterstitialCallback(interstitialRequest),
                    false
            );
        } else {
            // Uses the current activity when the provider gives one, and falls back to the passed
            // context otherwise.
            Activity activity = activityProvider != null ? activityProvider.getActivity() : null;
            Context loadContext = activity != null ? activity : context;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(loadContext, params.adapterName, adRequest, new InterstitialListener(listener, params, activityProvider));
        }
    }

    /** The load's callback: a loaded ad goes to the listener wrapped, with its full-screen events routed to it. */
    public static class InterstitialListener extends InterstitialAdLoadCallback {
        public final AdAdapterListener listener;
        public final AdAdapterConfig params;
        public final ActivityProvider activityProvider;

        public InterstitialListener(AdAdapterListener listener, AdAdapterConfig params, ActivityProvider activityProvider) {
            this.listener = listener;
            this.params = params;
            this.activityProvider = activityProvider;
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            AdmobInterstitialAd adInfo = new AdmobInterstitialAd(ad, params.extras, activityProvider);
            ad.setFullScreenContentCallback(new InterstitialAdCallback(this, adInfo));
            listener.onAdsLoaded(java.util.Collections.singletonList(adInfo));
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAdFailedToLoad: " + loadAdError);
            listener.onError(loadAdError.getCode(), loadAdError.getMessage());
        }
    }
}
