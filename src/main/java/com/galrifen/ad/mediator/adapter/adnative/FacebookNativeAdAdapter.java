/*
 * Loads one Audience Network native ad per load() call, unless FbLoadRecorder says loads are being
 * skipped. In that case the listener gets error 9 and no request is made. The anonymous
 * NativeAdListener creates the FacebookNativeAdObject only when the ad loads and keeps it in its
 * own field. Its other callbacks forward that object, or null if it has not loaded yet, to the
 * mediator's listener. Every SDK error code is also passed to FbLoadRecorder.
 */
package com.galrifen.ad.mediator.adapter.adnative;

import android.content.Context;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.galrifen.ad.mediator.adapter.utils.FbLoadRecorder;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

public class FacebookNativeAdAdapter implements AdAdapter {
   @Override
   public void load(final Context context, AdAdapterConfig config, final AdAdapter.AdAdapterListener listener) {
      if(FbLoadRecorder.isFbLoadSkipped()) {
         StringBuilder message = new StringBuilder();
         message.append("skipLoadFbAd -> format:Native, id:");
         message.append(config.adapterName);
         b.logDebug(message.toString());
         // A skip produces no NativeAd at all; code 9 with this message is what the caller sees
         // instead.
         listener.onError(9, "skip load current ad");
      } else {
         // adapterName is used as the Audience Network placement id.
         NativeAdBase nativeAd = new NativeAd(context, config.adapterName);
         NativeAdListener adListener = new NativeAdListener() {
            // This stays null until onAdLoaded, so any event that comes before it forwards null.
            public FacebookNativeAdObject adObject;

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

               // The failure is recorded whether or not a listener exists.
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
               // The cast holds because nativeAd was constructed as a NativeAd. Only config.extras
               // is carried into the ad object.
               this.adObject = new FacebookNativeAdObject((NativeAd) nativeAd, listener, config.extras);
               if(listener != null) {
                  // Delivers the ad as a one-element list.
                  listener.onAdsLoaded(java.util.Collections.singletonList(this.adObject));
               }
            }
         };
         // The listener travels inside the load config, so the SDK reports the load result and
         // later events to it.
         nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
      }
   }
}
