// Stands in for Google Mobile Ads 20.x (play-services-ads; no registry serves that API): a load answers one plain ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener listener;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;

    AdLoader(AdListener listener, NativeAd.OnNativeAdLoadedListener nativeListener) {
        this.listener = listener;
        this.nativeListener = nativeListener;
    }

    /** Answers one plain native ad: title "Ad", a grey icon; its impression and clicks reach the listener. */
    public void loadAd(AdRequest request) {
        AdListener events = listener != null ? listener : new AdListener() {
        };
        if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd(events));
        events.onAdLoaded();
    }

    public static class Builder {
        private AdListener listener;
        private NativeAd.OnNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener, nativeListener);
        }
    }
}
