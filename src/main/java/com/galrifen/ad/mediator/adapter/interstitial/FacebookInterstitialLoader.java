/*
 * Starts a Facebook interstitial load and forwards its SDK callbacks to the mediator's adapter
 * listener. It runs the same skip check as the banner loader, then builds a
 * FacebookInterstitialAd, attaches an InterstitialAdListener to it and loads with that listener in
 * the load config. Error codes are also passed to FbLoadRecorder.
 */
package com.galrifen.ad.mediator.adapter.interstitial;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galrifen.ad.mediator.adapter.utils.FbLoadRecorder;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;

public class FacebookInterstitialLoader implements AdAdapter {

  @Override
  public void load(Context context, AdAdapterConfig config, AdAdapterListener listener) {
    if (FbLoadRecorder.isFbLoadSkipped()) {
      b.logDebug("skipLoadFbAd -> format:Interstitial, id:" + config.adapterName);
      listener.onError(9, "skip load current ad");
      return;
    }
    final FacebookInterstitialAd ad = new FacebookInterstitialAd(context, config.adapterName, config.extras);
    ad.loadListener =
        new InterstitialAdListener() {
          // Null until onAdLoaded runs, so any callback that forwards it before a successful load
          // passes null.
          public AdObject adObject;

          @Override
          public void onAdLoaded(com.facebook.ads.Ad adObj) {
            // Stores the wrapper so that later clicks, impressions and dismissals report this same
            // object.
            adObject = ad;
            listener.onAdsLoaded(java.util.Collections.singletonList(adObject));
          }

          @Override
          public void onError(com.facebook.ads.Ad adObj, AdError adError) {
            listener.onError(adError.getErrorCode(), adError.getErrorMessage());
            // The listener is told first, then the recorder counts the error code.
            FbLoadRecorder.recordFbLoadFailure(adError.getErrorCode());
          }

          @Override
          public void onAdClicked(com.facebook.ads.Ad adObj) {
            listener.onAdLoaded(adObject);
          }

          @Override
          public void onLoggingImpression(com.facebook.ads.Ad adObj) {
            listener.onAdClicked(adObject);
          }

          @Override
          public void onInterstitialDisplayed(com.facebook.ads.Ad adObj) {}

          @Override
          public void onInterstitialDismissed(com.facebook.ads.Ad adObj) {
            // A dismissal of the interstitial is always reported with false.
            listener.onAdDismissed(adObject, false);
          }
        };

    // Both checks hold here, because the constructor creates interstitialAd and loadListener is
    // assigned just above, so the load uses the listener config.
    if (ad.interstitialAd != null) {
      if (ad.loadListener != null) {
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
            ad.interstitialAd.buildLoadAdConfig().withAdListener(ad.loadListener).build();
        ad.interstitialAd.loadAd(loadAdConfig);
      } else {
        ad.interstitialAd.loadAd();
      }
    }
  }
}
