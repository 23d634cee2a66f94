/*
 * Bridges Vungle banner load callbacks to a VungleBannerAd. When a load succeeds, it records the
 * config's size on the ad, fetches the VungleBanner view through Banners.getBanner with a play
 * callback, and then reports the ad to the listener held by the ad's BannerCallback. Load and play
 * errors go to that callback's onLoadError. Every listener call is skipped when the ad has no
 * callback.
 */
package com.galrifen.ad.vungle.adapter.banner;

import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

import java.util.LinkedList;

public class BannerLoadCallback implements LoadAdCallback {

    public final VungleBannerAd ad;
    public final BannerAdConfig config;

    public BannerLoadCallback(VungleBannerAd ad, BannerAdConfig config) {
        this.ad = ad;
        this.config = config;
    }

    @Override
    public void onAdLoad(String placementId) {
        // The size is copied before getBanner, so showBanner later checks canPlayAd and sizes the
        // layout with the size that was loaded.
        ad.adSize = config.getAdSize();
        ad.vungleBanner =
            Banners.getBanner(ad.placementId, config, new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    // We can implement the callback but looks like there is no action now
                }

                @Override
                public void onAdStart(String id) {
                }

                @Override
                public void onAdEnd(String id) {
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isClosed) {
                }

                @Override
                public void onAdClick(String id) {
                    if (ad.callback != null) {
                        // ad.callback must be a BannerCallback here; any other Callback
                        // implementation would fail this cast with a ClassCastException.
                        VungleBannerAdapter.BannerCallback callback =
                            (VungleBannerAdapter.BannerCallback) ad.callback;
                        callback.listener
                            .onAdLoaded(callback.ad);
                    }
                }

                @Override
                public void onAdLeftApplication(String id) {
                }

                @Override
                public void onError(String id, VungleException exception) {
                    // Errors during play go through the same onLoadError path as load failures, so
                    // the listener sees both as onError.
                    if (ad.callback != null) {
                        ((VungleBannerAdapter.BannerCallback) ad.callback).onLoadError(id, exception);
                    }
                }

                @Override
                public void onAdViewed(String id) {
                }

                @Override
                public void onAdRewarded(String id) {
                }
            });

        if (ad.callback != null) {
            VungleBannerAdapter.BannerCallback callback = (VungleBannerAdapter.BannerCallback) ad.callback;
            // The batch is a one-element list holding the ad. It is reported after vungleBanner is
            // assigned, so a listener that shows the ad at once finds the view.
            LinkedList adObjectList = new LinkedList<>();
            adObjectList.add(callback.ad);
            callback.listener.onAdsLoaded(adObjectList);
        }
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        if (ad.callback != null) {
            ((VungleBannerAdapter.BannerCallback) ad.callback).onLoadError(placementId, exception);
        }
    }
}
