/*
 * Starts a Vungle banner load for one adapter config. load requires an initialized SDK and creates
 * a VungleBannerAd for the adapterName placement, linked to the listener through a BannerCallback.
 * It picks the ad size from the banner_size key of the appId JSON and hands the request to
 * Banners.loadBanner with a BannerLoadCallback, from which the outcome reaches the listener. A
 * request before init gets error code 0.
 */
package com.galrifen.ad.vungle.adapter.banner;

import android.content.Context;

import android.util.Log;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.json.JSONObject;

public class VungleBannerAdapter implements AdAdapter {

    @Override
    public void load(final Context context, final AdAdapterConfig adapterConfig,
        final AdAdapterListener listener) {
        if (!Vungle.isInitialized()) {
            // listener and adapterConfig are dereferenced without null checks, so both must be
            // non-null.
            listener.onError(0, "Vungle SDK not initialized");
            Log.w("VungleAds", "Vungle SDK not initialized");
            return;
        }
        final VungleBannerAd ad = new VungleBannerAd(adapterConfig.adapterName,
            adapterConfig.extras, adapterConfig.adMarkup);
        // The callback is attached before loadBanner so that BannerLoadCallback can reach the
        // listener through it.
        ad.callback = new BannerCallback(ad, listener);
        AdConfig.AdSize adSize = AdConfig.AdSize.BANNER;
        String data = adapterConfig.appId;
        try {
            JSONObject object = new JSONObject(data);
            // Matching ignores case, so "MREC" selects VUNGLE_MREC. An unknown or missing value,
            // or an appId that is not valid JSON, keeps the BANNER default because parse errors
            // are swallowed.
            String bannerSize = object.optString("banner_size");
            if (bannerSize.equalsIgnoreCase("banner")) {
                adSize = AdConfig.AdSize.BANNER;
            } else if (bannerSize.equalsIgnoreCase("banner_short")) {
                adSize = AdConfig.AdSize.BANNER_SHORT;
            } else if (bannerSize.equalsIgnoreCase("banner_leaderboard")) {
                adSize = AdConfig.AdSize.BANNER_LEADERBOARD;
            } else if (bannerSize.equalsIgnoreCase("mrec")) {
                adSize = AdConfig.AdSize.VUNGLE_MREC;
            }
        } catch (Exception e) {
        }
        if (!Vungle.isInitialized()) {
            Log.w("VungleAds", "Vungle SDK not initialized");
            return;
        }
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        // The same BannerAdConfig object goes to the load callback, which copies its size onto the
        // ad once loaded.
        bannerAdConfig.setAdSize(adSize);
        bannerAdConfig.setMuted(true);
        Banners.loadBanner(ad.placementId, bannerAdConfig,
            new BannerLoadCallback(ad, bannerAdConfig));
    }

    // Links a loaded banner to the listener of its request
    static final class BannerCallback implements VungleBannerAd.Callback {
        final VungleBannerAd ad;
        final AdAdapterListener listener;

        BannerCallback(VungleBannerAd ad, AdAdapterListener listener) {
            this.ad = ad;
            this.listener = listener;
        }

        public void onLoadError(String adId, VungleException exception) {
            // The Vungle exception code is passed on as the listener's error code, and the SDK
            // message is appended to a fixed prefix.
            listener.onError(exception.getExceptionCode(),
                "vungle banner failed msg : " + exception.getLocalizedMessage());
        }
    }
}
