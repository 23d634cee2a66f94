/*
 * Acts as the mediator's AdAdapter for Vungle interstitials. If the SDK is not yet initialized,
 * load records the config and the mediator listener in maps on the owning VungleAdapter, which it
 * reaches through the Callback given at construction, and returns. Otherwise it builds a
 * VungleInterstitialAd, attaches an AdListener that links the ad to the mediator listener, and
 * calls Vungle.loadAd with an InterstitialLoadCallback, which reports the result back through that
 * link.
 */
package com.galrifen.ad.vungle.adapter.interstitial;

import android.content.Context;

import android.util.Log;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.vungle.adapter.VungleAdapter;
import com.vungle.warren.Vungle;

/**
 * Vungle 广告加载器
 *
 */
public class VungleInterstitialLoader implements AdAdapter {

    public Callback listener;
    public String format;

    public VungleInterstitialLoader(Callback listener, String format) {
        this.listener = listener;
        this.format = format;
    }
    ////////////////////////////////////////////////////////////////////////////////////
    // AdAdapter
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void load(Context context, AdAdapterConfig config, AdAdapter.AdAdapterListener listener) {
        if (!Vungle.isInitialized()) {
            Log.w("VungleAds", "Vungle SDK not initialized");
            if (this.listener != null) {
                // The cast requires the constructor's Callback to be a
                // VungleAdapter.VungleAdapterCallback; any other implementation throws
                // ClassCastException here.
                VungleAdapter.VungleAdapterCallback callback = (VungleAdapter.VungleAdapterCallback) this.listener;
                // 记录配置和监听器
                if (config != null) {
                    // Entries are stored only for a non-null config. A null config is dropped with
                    // nothing but the warning.
                    callback.adapter.placementIds.put(config, callback.target);
                    callback.adapter.listeners.put(config, listener);
                }
            }
            return;
        }

        // config.adapterName becomes the ad's Vungle placement id, and config.placementId becomes
        // its unit id, in the constructor's parameter order.
        VungleInterstitialAd ad = new VungleInterstitialAd(config.adapterName, config.extras, config.placementId, format);
        // The listener is attached before loadAd so that the load callback can find it when the
        // SDK answers.
        ad.listener = new AdListener(ad, listener);
        if (Vungle.isInitialized()) {
            Vungle.loadAd(ad.placementId, new InterstitialLoadCallback(ad));
        } else {
            Log.w("VungleAds", "Vungle SDK not initialized");
        }
    }

    public interface Callback {
    }

    // Links a loaded ad to the mediator's listener
    static class AdListener implements VungleInterstitialAd.Listener {
        /**
         * Stays null until onAdLoad fills it. The play callbacks report their events against this
         * value.
         */
        public AdObject adObject;
        final VungleInterstitialAd ad;
        final AdAdapter.AdAdapterListener adapterListener;

        AdListener(VungleInterstitialAd ad, AdAdapter.AdAdapterListener adapterListener) {
            this.ad = ad;
            this.adapterListener = adapterListener;
        }
    }
}
