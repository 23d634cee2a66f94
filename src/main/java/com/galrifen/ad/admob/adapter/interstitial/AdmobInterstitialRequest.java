package com.galrifen.ad.admob.adapter.interstitial;

import android.content.Context;

import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;

import java.util.UUID;

/**
 * Given to the listener as the interstitial on the fake_full_ad path. It keeps the context and
 * config used to load the native ad.
 */
public class AdmobInterstitialRequest implements InterstitialAdObject {

    public final Context context;
    public final AdAdapterConfig params;
    public final AdAdapterListener callback;
    public final AdExtras adInfo;
    /**
     * Null until AdmobInterstitialCallback.onAdsLoaded sets it. getOriginal returns it as is, so
     * it can return null.
     */
    public NativeAdObject loadedAd;

    public final String instanceId = UUID.randomUUID().toString();

    public AdmobInterstitialRequest(Context context,
                                    AdAdapterConfig params,
                                    AdAdapterListener callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
        // Reads params.extras once. A null params throws here.
        this.adInfo = params.extras;
    }

    @Override
    public String getId() {
        return instanceId;
    }

    @Override
    public Object getOriginal() {
        return loadedAd;
    }

    @Override
    public AdRequest2 getRequest() {
        // Null when extras or their values are absent.
        if (adInfo == null || adInfo.values == null) {
            return null;
        }
        AdRequest2 req = new AdRequest2();
        req.params = adInfo.values;
        return req;
    }

    @Override
    public void showAd(Context context) {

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
