/*
 * Receives playback events from the Vungle SDK for one interstitial show and passes some of them
 * to the mediator listener stored on the ad. playAd creates a new instance for each show, so the
 * rewarded flag covers only that show. A reward event sets the flag, and the three-argument end
 * event then passes it to the optional callback supplied by showWithCallback. Several other events
 * are accepted but do nothing.
 */
package com.galrifen.ad.vungle.adapter.interstitial;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

import kotlin.jvm.functions.Function1;

public class InterstitialPlayCallback implements PlayAdCallback {

    public final VungleInterstitialAd ad;
    public final Function1 callback;

    /**
     * Starts false and becomes true only if onAdRewarded fires. It is never reset, which is safe
     * because each instance serves a single show.
     */
    public boolean rewarded;

    public InterstitialPlayCallback(VungleInterstitialAd ad, Function1 callback) {
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public void onAdStart(String id) {
        if (ad.listener != null) {
            VungleInterstitialLoader.AdListener listener = (VungleInterstitialLoader.AdListener) ad.listener;
            listener.adapterListener.onAdClicked(listener.adObject);
        }
    }

    @Override
    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
        if (ad.listener != null) {
            // nothing
        }
        // callback is null when the show came from showSplash, so no reward result is reported in
        // that case.
        if (callback != null) {
            callback.invoke(rewarded);
        }
    }

    @Override
    public void onAdEnd(String id) {
        // Dismissal is reported from this single-argument end variant, not from the three-argument
        // one, which only hands over the reward result.
        if (ad.listener != null) {
            VungleInterstitialLoader.AdListener listener = (VungleInterstitialLoader.AdListener) ad.listener;
            listener.adapterListener.onAdDismissed(listener.adObject, false);
        }
    }

    @Override
    public void onAdClick(String id) {
        if (ad.listener != null) {
            VungleInterstitialLoader.AdListener listener = (VungleInterstitialLoader.AdListener) ad.listener;
            listener.adapterListener.onAdLoaded(listener.adObject);
        }
    }

    @Override
    public void onAdRewarded(String id) {
        if (ad.listener != null) {
            // nothing
        }
        rewarded = true;
    }

    @Override
    public void onAdLeftApplication(String id) {
        if (ad.listener != null) {
            // nothing
        }
    }

    @Override
    public void onError(String id, VungleException throwable) {
        if (ad.listener != null) {
            // nothing
        }
    }

    @Override
    public void onAdViewed(String id) {
        if (ad.listener != null) {
            // nothing
        }
    }

    @Override
    public void creativeId(String creativeId) {
        if (ad.listener != null) {
            // nothing
        }
    }
}
