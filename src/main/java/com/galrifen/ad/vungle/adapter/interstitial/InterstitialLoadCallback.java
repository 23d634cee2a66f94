/*
 * Receives the Vungle SDK's load result for one interstitial and forwards it to the mediator
 * listener reached through the ad's AdListener. A successful load hands the ad back as a
 * one-element list, and a failure passes on the SDK error code and message. If the ad has no
 * listener, nothing is forwarded.
 */
package com.galrifen.ad.vungle.adapter.interstitial;

import android.util.Log;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;

public class InterstitialLoadCallback implements LoadAdCallback {

    public final VungleInterstitialAd ad;

    public InterstitialLoadCallback(VungleInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdLoad(String id) {
        if (ad.listener != null) {
            VungleInterstitialLoader.AdListener listener = (VungleInterstitialLoader.AdListener) ad.listener;
            // adObject is filled here so that later play callbacks can report events against this
            // same ad object.
            listener.adObject = listener.ad;
            ArrayList list = new ArrayList<>();
            list.add(listener.ad);
            listener.adapterListener.onAdsLoaded(list);
        }
    }

    @Override
    public void onError(String id, VungleException cause) {
        if (ad.listener != null) {
            ((VungleInterstitialLoader.AdListener) ad.listener).adapterListener
                    .onError(cause.getExceptionCode(), "vungle Interstitial failed : " + cause.getLocalizedMessage());
        }

        // The warning is logged whether or not a listener exists, so a load failure shows in the
        // log even when no one else hears of it.
        Log.w("VungleAds",
                "Vungle interstitial ad : " + id + "  load error  code : " + cause.getExceptionCode()
                + "   msg : " + cause.getLocalizedMessage());
    }
}
