// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): never fills.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public final class Banners {
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return false;
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        return null;
    }
}
