/*
 * Loads Google native ads for each load call and hands each one to the listener wrapped as
 * AdmobNativeAd. Every call makes a new AdmobNativeLoader, whose adapter field is filled when an
 * ad arrives and read later by the ad listener callbacks. The unit id comes from
 * config.adapterName and the ad-choices corner from optional JSON in config.appId. A registered
 * ExtendedAdRequestConfigurer may add common parameters, given the preload flag, before the
 * request is sent.
 */
package com.galrifen.ad.admob.adapter.adnative;

import android.content.Context;

import android.util.Log;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.galrifen.ad.admob.adapter.mediation.ExtendedAdRequestConfigurer;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public class AdmobNativeAdapter implements AdAdapter {
    /**
     * Fixed at construction and passed to the request configurer on every load.
     */
    public final boolean preload;

    public AdmobNativeAdapter(boolean preload) {
        this.preload = preload;
    }

    @Override
    public void load(Context context, AdAdapterConfig config, AdAdapterListener listener) {
        new AdmobNativeLoader().load(context, config, listener, preload);
    }

    public static class AdmobNativeLoader {
        /**
         * Set in onNativeAdLoaded; a listener callback that reads it before any ad arrives gets
         * null.
         */
        public AdmobNativeAd adapter;

        public void load(final Context context, AdAdapterConfig config, final AdAdapterListener listener, boolean preload) {
            // 广告请求
            AdLoader.Builder loader = new AdLoader.Builder(context, config.adapterName)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                            // Each loaded ad replaces the field, so the callbacks below refer to
                            // the latest one.
                            adapter = new AdmobNativeAd(nativeAd, listener, config.extras);
                            if (listener != null) {
                                // A list of its own: the fake full-screen callback swaps its ad in place.
                                listener.onAdsLoaded(new java.util.ArrayList<>(java.util.Collections.singletonList(adapter)));
                            }
                        }
                    });
            // 自定义设置
            NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
            String appId = config.appId;
            JSONObject json;
            // appId is parsed as JSON only when it starts with a brace; a parse failure is logged
            // and handled like no JSON.
            if (appId != null && StringsKt.startsWith(appId, "{", false)) {
                try {
                    json = new JSONObject(appId);
                } catch (Exception e) {
                    Log.w("JsonParser", "parseJson: " + e.getLocalizedMessage());
                    json = null;
                }
            } else {
                json = null;
            }
            int adChoicesPlacement;
            // optString gives an empty string for a missing key, which falls to the default
            // top-left case, so only a null json takes the else branch; for example
            // {"ad_choices":"rb"} gives bottom right.
            String adChoicesPlacementStr = json == null ? null :
                    json.optString("ad_choices");
            if (adChoicesPlacementStr != null) {
                switch (adChoicesPlacementStr) {
                    case "lb":
                        adChoicesPlacement = NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
                        break;
                    case "rb":
                        adChoicesPlacement = NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
                        break;
                    case "rt":
                        adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;
                        break;
                    case "lt":
                    default:
                        adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT;
                        break;
                }
            } else {
                adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT;
            }
            // Media is always requested in landscape aspect ratio, whatever the config says.
            NativeAdOptions options = builder
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                    .build();
            com.google.android.gms.ads.AdLoader adLoader = loader.withNativeAdOptions(options).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onAdLoaded(adapter);
                    }
                    if (adapter != null && adapter.adView != null) {
                        adapter.adView.onAdShown();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    if (listener != null) {
                        // A load failure passes Google's error code and message to the listener.
                        listener.onError(error.getCode(), error.getMessage());
                    }
                }

                @Override
                public void onAdImpression() {
                    if (listener != null) {
                        listener.onAdClicked(adapter);
                    }
                }
            }).build();
            AdRequest.Builder requestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            // 携带公共参数
            ExtendedAdRequestConfigurer requestConfigurer = io.github.prototypez.appjoint.AppJoint.service(ExtendedAdRequestConfigurer.class);
            if (requestConfigurer != null) {
                requestConfigurer.configure(requestBuilder, preload);
            }
            adLoader.loadAd(requestBuilder.build());
        }
    }
}
