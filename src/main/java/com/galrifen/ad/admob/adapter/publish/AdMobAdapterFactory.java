/*
 * Starts the AdMob SDK at construction, then hands out a fresh AdMob adapter for each supported ad
 * format. The constructor initializes MobileAds with an InitCompleteListener, which runs the
 * completion callback when the SDK finishes. It also sets the app ad volume to zero. If either
 * call throws, the exception is printed and reported as an "ad_factory_init" fail event instead of
 * propagating. createAdapter returns a new instance on every call and passes the activity provider
 * only to the interstitial adapter.
 */
package com.galrifen.ad.admob.adapter.publish;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.galrifen.ad.admob.adapter.banner.AdmobBannerAdapter;
import com.galrifen.ad.admob.adapter.adnative.AdmobNativeAdapter;
import com.galrifen.ad.admob.adapter.openad.AppOpenAdAdapter;
import com.galrifen.ad.admob.adapter.reward.RewardAdLoader;
import com.galrifen.ad.admob.adapter.reward_interstitial.RewardedInterstitialAdapter;
import com.galrifen.ad.admob.adapter.interstitial.AdmobInterstitialAdapter;
import com.galrifen.ad.admob.adapter.utils.ActivityProvider;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class AdMobAdapterFactory implements AdAdapterFactory {

    public final ActivityProvider activityProvider;

    public AdMobAdapterFactory(Context context, Runnable completionCallback,
                               ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
        try {
            // 初始化 AdMob SDK
            MobileAds.initialize(context,
                    new InitCompleteListener(this, completionCallback));
            // Volume 0 makes AdMob ads play with the sound muted.
            MobileAds.setAppVolume(0);
        } catch (Exception e) {
            e.printStackTrace();
            PublishHostLocator.getHostBuilder("ad_factory_init")
                    .put("platform", "admob")
                    .put("status", "fail")
                    .report();
        }
    }

    @Override
    public AdAdapter createAdapter(String platform, String adFormat) {
        // A platform other than "admob" gives null, and so does a null or empty format; an unknown
        // format such as "video" falls through to the default and also gives null.
        if (!"admob".equals(platform)) return null;
        if (TextUtils.isEmpty(adFormat)) return null;
        switch (adFormat) {
            case "reward":
                return new RewardAdLoader();

            case "banner":
                return new AdmobBannerAdapter();

            case "interstitial":
                return new AdmobInterstitialAdapter(activityProvider);

            case "reward_interstitial":
                return new RewardedInterstitialAdapter();

            case "native":
                // "native" and "native_banner" share one adapter class and differ only in the
                // boolean passed in.
                return new AdmobNativeAdapter(false);

            case "native_banner":
                return new AdmobNativeAdapter(true);

            case "open_ad":
                return new AppOpenAdAdapter();
            default:
                return null;
        }
    }
}
