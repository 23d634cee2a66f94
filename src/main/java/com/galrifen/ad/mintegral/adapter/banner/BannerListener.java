/*
 * Receives Mintegral banner SDK callbacks for one banner view and relays them to the mediation
 * listener. Each successful load wraps the view in a fresh MintegralBannerAd, but only the first
 * success is reported as a loaded batch. Later successes only replace loadedAd, which the close
 * callback then reports. Load failures reach the listener as error code 3.
 */
package com.galrifen.ad.mintegral.adapter.banner;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import kotlin.collections.CollectionsKt;

public final class BannerListener implements BannerAdListener {

    public final MBBannerView bannerView;

    public final AdAdapterConfig config;

    public final AdAdapterListener listener;

    public MintegralBannerAd loadedAd;

    /**
     * Stays true until the first onLoadSuccessed has been reported, so later successes on the same
     * view are not announced as new loads.
     */
    public boolean firstLoad;

    public BannerListener(MBBannerView bannerView, MintegralBannerAdapter adapter,
        final AdAdapterConfig config, String adunitId, final AdAdapterListener listener) {
        this.bannerView = bannerView;
        this.config = config;
        this.listener = listener;
        firstLoad = true;
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        // Built before the firstLoad check, so loadedAd always holds the latest success even when
        // nothing is reported.
        loadedAd = new MintegralBannerAd(bannerView, config == null ? null : config.extras, listener);
        if (firstLoad) {
            if (listener != null) {
                listener.onAdsLoaded(CollectionsKt.listOf(loadedAd));
            }
            firstLoad = false;
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String error) {
        if (listener != null) {
            // A null SDK message is replaced with "no ad filled", so the listener always receives
            // non-null text.
            listener.onError(3, error == null ? "no ad filled" : error);
        }
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdLoaded(loadedAd);
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {
    }

    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {
        if (listener != null) {
            // loadedAd is still null here if the banner closes before any load has succeeded.
            listener.onAdDismissed(loadedAd, false);
        }
    }
}
