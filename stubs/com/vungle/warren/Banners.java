// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

public final class Banners {
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return Vungle.canPlayAd(placementId);
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        Vungle.loaded.remove(placementId);
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        return new VungleBanner(Vungle.appContext, placementId, callback);
    }
}
