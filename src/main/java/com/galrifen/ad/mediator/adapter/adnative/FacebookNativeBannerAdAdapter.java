/*
 * Loads one Audience Network native banner per load() call, unless FbLoadRecorder says loads are
 * skipped. A skipped load gets error 9 without any request. The anonymous listener builds a
 * FacebookNativeBannerAdObject only when the ad loads and then reuses it for later events. Until
 * then those events carry null. SDK errors go both to the mediator's listener and to
 * FbLoadRecorder.
 */
package com.galrifen.ad.mediator.adapter.adnative;

import android.content.Context;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.galrifen.ad.mediator.adapter.utils.FbLoadRecorder;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

public class FacebookNativeBannerAdAdapter implements AdAdapter {
   @Override
   public void load(final Context context, AdAdapterConfig config, final AdAdapter.AdAdapterListener listener) {
      if(FbLoadRecorder.isFbLoadSkipped()) {
         StringBuilder message = new StringBuilder();
         message.append("skipLoadFbAd -> format:NativeBanner, id:");
         message.append(config.adapterName);
         b.logDebug(message.toString());
         // This is the only outcome of a skipped load; no NativeBannerAd is constructed.
         listener.onError(9, "skip load current ad");
      } else {
         // adapterName serves as the placement id.
         NativeBannerAd nativeBannerAd = new NativeBannerAd(context, config.adapterName);
         NativeAdListener adListener = new NativeAdListener() {
            // This is assigned only in onAdLoaded, so earlier callbacks pass null on to the
            // listener.
            public FacebookNativeBannerAdObject adObject;

            @Override
            public void onMediaDownloaded(Ad ad) {
               b.logDebug("facebook-onMediaDownloaded->Native ad finished downloading all assets.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
               if(listener != null) {
                  listener.onAdClicked(this.adObject);
               }

            }

            @Override
            public void onError(Ad ad, AdError error) {
               if(listener != null) {
                  listener.onError(error.getErrorCode(), error.getErrorMessage());
               }

               // The error code is recorded even when there is no listener to notify.
               FbLoadRecorder.recordFbLoadFailure(error.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {
               if(listener != null) {
                  listener.onAdLoaded(this.adObject);
               }

               if(this.adObject != null && this.adObject.adView != null) {
                  this.adObject.adView.onAdShown();
               }

            }

            @Override
            public void onAdLoaded(Ad ad) {
               // The wrapper keeps the listener and config.extras alongside the SDK ad.
               this.adObject = new FacebookNativeBannerAdObject(nativeBannerAd, listener, config.extras);
               if(listener != null) {
                  // A one-element list carries the single loaded ad.
                  listener.onAdsLoaded(java.util.Collections.singletonList(this.adObject));
               }
            }
         };
         // The listener is attached through the load config, so the SDK reports this request's
         // result and later events to it.
         nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
      }
   }
}
