/*
 * Adds an InMobi native ad's primary view to a container when the task runs. It asks the
 * InMobiNativeAd's nativeAd for a view sized to the parent container's current width. It adds
 * nothing when nativeAd is null or the SDK returns no view.
 */
package com.galrifen.ad.inmobi.adapter.adnative;

import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiNative;
import com.galrifen.ad.mediator.publish.NativeAdView;

public final class InMobiNativeViewTask implements Runnable {
   public final NativeAdView adView;
   public final InMobiNativeAd adObject;
   public final ViewGroup container;
   public final ViewGroup parentContainer;

   public InMobiNativeViewTask(ViewGroup container, InMobiNativeAd adObject, NativeAdView adView, ViewGroup parentContainer) {
      this.container = container;
      this.adObject = adObject;
      this.adView = adView;
      this.parentContainer = parentContainer;
   }

   @Override
   public final void run() {
      Object primaryView;
      label20: {
         InMobiNative nativeAd = this.adObject.nativeAd;
         if(nativeAd != null) {
            // The width is read when run() executes, so a parent that has not been laid out yet
            // reports 0.
            primaryView = nativeAd.getPrimaryViewOfWidth(this.container.getContext(), this.adView, this.container, this.parentContainer.getWidth());
            if(primaryView != null) {
               break label20;
            }
         }

         primaryView = null;
      }

      if(primaryView == null) {
         return;
      }

      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view spans the container's width and
      // takes its own height.
      this.container.addView((View)primaryView, -1, -2);
   }
}
