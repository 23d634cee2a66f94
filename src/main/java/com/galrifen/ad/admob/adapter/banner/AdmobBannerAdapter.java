package com.galrifen.ad.admob.adapter.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Builds an AdMob banner from the config. appId may carry JSON settings, and adapterName is used
 * as the ad unit id.
 */
public class AdmobBannerAdapter implements AdAdapter {

    @Override
    public void load(Context context,
                     AdAdapterConfig params,
                     AdAdapterListener listener) {
        AdView view = new AdView(context);

            String str = params.appId;
            JSONObject json = null;
            if (str != null){
                // appId is parsed only when it passes this check. Bad JSON is logged and leaves
                // json null, so the default size applies.
                if (StringsKt.startsWith(str, "{", false)) {
                    try {
                        json = new JSONObject(str);
                    } catch (Exception e) {
                        Log.e("JsonParser", "parseJson: " + e.getLocalizedMessage());
                    }
                }
            }
            Integer bannerHeight = null;
            if (json != null) {
                // optInt gives 0 when the key is missing, and 0 falls through to the default size.
                bannerHeight = json.optInt("banner_height");
            }
        // A height of 50, 100 or 250 picks the matching size. Any other value, or no JSON at all,
        // gives a standard banner.
        if (bannerHeight != null && bannerHeight == 50) {
            view.setAdSize(AdSize.BANNER);
        } else if (bannerHeight != null && bannerHeight == 100 ) {
            view.setAdSize(AdSize.LARGE_BANNER);
        } else if (bannerHeight != null && bannerHeight == 250) {
            view.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            view.setAdSize(AdSize.BANNER);
        }



        view.setAdUnitId(params.adapterName);

        AdmobBannerAd ad = new AdmobBannerAd(view, params.extras, listener);
        // The loaded banner goes to the listener as its one ad (onAdsLoaded); onAdOpened reports the
        // click (the listener's onAdLoaded). Failures pass their code and message through.
        view.setAdListener(new AdListener() {
            public boolean active = true;

            @Override
            public void onAdLoaded() {
                listener.onAdsLoaded(java.util.Collections.singletonList(ad));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                listener.onError(loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClosed() {
                listener.onAdDismissed(ad, false);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }
}
