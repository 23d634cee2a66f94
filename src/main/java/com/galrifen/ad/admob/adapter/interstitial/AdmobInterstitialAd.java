package com.galrifen.ad.admob.adapter.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.galrifen.ad.admob.adapter.utils.ActivityProvider;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject;

import java.util.UUID;

/**
 * Wraps an InterstitialAd for the mediator. The third constructor argument is an ActivityProvider
 * kept in the field named callback.
 */
public class AdmobInterstitialAd implements InterstitialAdObject {

    public final InterstitialAd interstitialAd;
    public final AdExtras adInfo;
    public final ActivityProvider callback;
    /**
     * Each wrapper gets a fresh random id, so two wrappers of the same ad have different ids.
     */
    public final String instanceId = UUID.randomUUID().toString();

    public AdmobInterstitialAd(InterstitialAd interstitialAd,
                               AdExtras adInfo,
                               ActivityProvider callback) {
        this.interstitialAd = interstitialAd;
        this.adInfo = adInfo;
        this.callback = callback;
    }

    @Override
    public String getId() {
        return instanceId;
    }

    @Override
    public Object getOriginal() {
        return interstitialAd;
    }

    @Override
    public AdRequest2 getRequest() {
        // Returns null when there are no extras or no values. Otherwise it returns a new request
        // sharing the same values object.
        if (adInfo == null || adInfo.values == null) {
            return null;
        }
        AdRequest2 req = new AdRequest2();
        req.params = adInfo.values;
        return req;
    }

    @Override
    public void showAd(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : callback != null ? callback.getActivity() : null;
        if (activity != null) {
            interstitialAd.show(activity);
        }
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getFormat() {
        return "interstitial";
    }

    @Override
    public String getNetworkName() {
        return "admob";
    }

    @Override
    public String getAdUnitId() {
        return "com.google.android.gms.ads";
    }

    @Override
    public String getPlatform() {
        return "";
    }
}
