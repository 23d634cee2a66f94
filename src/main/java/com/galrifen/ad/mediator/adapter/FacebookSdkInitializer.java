/*
 * Starts Audience Network initialization from the constructor. It runs the optional callback once
 * the SDK reports initialization, whatever the InitResult contains. A null callback is skipped.
 */
package com.galrifen.ad.mediator.adapter;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class FacebookSdkInitializer {
   public FacebookSdkInitializer(Context context, final Runnable callback) {
      AudienceNetworkAds.buildInitSettings(context).withInitListener(new AudienceNetworkAds.InitListener() {
         @Override
         public void onInitialized(AudienceNetworkAds.InitResult result) {
            Runnable runnable = callback;
            if(runnable != null) {
               runnable.run();
            }

         }
      }).initialize();
   }
}
