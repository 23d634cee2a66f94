package com.galrifen.ad.admob.adapter.interstitial;

import android.content.SharedPreferences;

import com.galrifen.ad.admob.adapter.utils.AutoCloseManager;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;

import java.util.List;

/**
 * Forwards native-loader events to the request's listener, passing the request in place of the
 * native ad, and updates the AutoCloseManager counters.
 */
public class AdmobInterstitialCallback implements AdAdapterListener {
    public final AdmobInterstitialRequest request;
    public int clickCount;

    public AdmobInterstitialCallback(AdmobInterstitialRequest request) {
        this.request = request;
    }

    @Override
    public void onError(int code, String message) {
        request.callback.onError(code, message);
    }

    @Override
    public void onAdLoaded(AdObject ad) {
        request.callback.onAdLoaded(request);
        // clickCount counts per callback instance, while click_count in prefs keeps growing across
        // instances. clicksInCurrentAd takes the per-instance value.
        clickCount += 1;
        kotlin.Lazy adPrefs = AutoCloseManager.adPrefs;
        ((SharedPreferences) adPrefs.getValue()).edit()
                .putInt("click_count", ((SharedPreferences) adPrefs.getValue()).getInt("click_count", 0) + 1)
                .apply();
        AutoCloseManager.lastClickTime = System.currentTimeMillis();
        AutoCloseManager.clicksInCurrentAd = clickCount;
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug(
                "recordClick -> count: " + AutoCloseManager.clicksInCurrentAd);
    }

    @Override
    public void onAdClicked(AdObject ad) {
        // Each call adds one to the stored show_count.
        this.request.callback.onAdClicked(this.request);
        kotlin.Lazy adPrefs = AutoCloseManager.adPrefs;
        ((SharedPreferences) adPrefs.getValue()).edit()
                .putInt("show_count", ((SharedPreferences) adPrefs.getValue()).getInt("show_count", 0) + 1)
                .apply();
    }

    @Override
    public void onAdDismissed(AdObject ad, boolean hasReward) {
        request.callback.onAdDismissed(request, hasReward);
    }


    @Override
    public void onAdsLoaded(List<AdObject> adObjects) {
        // An empty list, or a first element that is not a NativeAdObject, reports nothing at all.
        if (!adObjects.isEmpty()) {
            AdObject ad = adObjects.get(0);
            if (ad instanceof NativeAdObject) {
                request.loadedAd = (NativeAdObject) ad;
                // The caller's list is changed in place and ends up holding only the request. The
                // native ad is kept on request.loadedAd.
                adObjects.clear();
                adObjects.add(request);
                request.callback.onAdsLoaded(adObjects);
            }
        }
    }

}
