/*
 * Handles clicks on a bound native ad's close view. It reports onAdDismissed(owner, false) and
 * then onAdHidden on the bound view, but only while the owner still has a listener. After the
 * owner's destroy(), clicks are ignored.
 */
package com.galrifen.ad.mediator.adapter.adnative;

import android.view.View;

import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;

public class FacebookNativeClickListener implements android.view.View.OnClickListener {
   public final NativeAdView adView;
   public final FacebookNativeAdObject owner;

   public FacebookNativeClickListener(FacebookNativeAdObject owner, NativeAdView adView) {
      this.owner = owner;
      this.adView = adView;
   }

   @Override
   public void onClick(View view) {
      if(this.owner.listener != null) {
         AdAdapter.AdAdapterListener listener = this.owner.listener;
         listener.onAdDismissed(this.owner, false);
         this.adView.onAdHidden();
      }
   }
}
