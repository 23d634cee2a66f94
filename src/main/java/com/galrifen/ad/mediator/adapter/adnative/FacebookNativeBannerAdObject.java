/*
 * Wraps a loaded Audience Network NativeBannerAd as the mediator's NativeAdObject, reporting its
 * format as native_banner. bindNativeView re-parents the publisher content (R.id.ba) into a fresh
 * NativeAdLayout. It fills the headline, body, call-to-action, media and options views that exist,
 * and registers them with the SDK for interaction. Unlike the full native ad there is no icon
 * view, and the media container uses a different id. adView is held from bind until detach or
 * destroy(). FacebookNativeBannerClickListener uses listener to report close clicks.
 */
package com.galrifen.ad.mediator.adapter.adnative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.veltetor.videoplaymd.R;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookNativeBannerAdObject implements NativeAdObject {
   /**
    * A random UUID per instance, returned by getId().
    */
   public final String adId;
   /**
    * Set by bind and cleared by detach or destroy. The adapter calls onAdShown on it only while it
    * is non-null.
    */
   public NativeAdView adView;
   /**
    * Cleared by destroy(), which turns close clicks into no-ops.
    */
   public AdAdapter.AdAdapterListener listener;
   public final NativeBannerAd nativeBannerAd;
   /**
    * The extras given at load time; they feed getRequest.
    */
   public final AdExtras placement;

   public FacebookNativeBannerAdObject(NativeBannerAd nativeBannerAd, AdAdapter.AdAdapterListener listener, AdExtras placement) {
      this.adId = UUID.randomUUID().toString();
      this.nativeBannerAd = nativeBannerAd;
      this.listener = listener;
      this.placement = placement;
   }

   @Override
   public String getAction() {
      return null;
   }

   @Override
   public AdRequest2 getRequest() {
      AdExtras extras = this.placement;
      // Missing extras or values give null. Otherwise params points at the same values object.
      if(extras != null && extras.values != null) {
         AdRequest2 request = new AdRequest2();
         request.params = this.placement.values;
         return request;
      }

      return null;
   }

   @Override
   public String getNetworkName() {
      return "facebook";
   }

   @Override
   public String getPlatform() {
      return null;
   }

   @Override
   public Object getOriginal() {
      return this.nativeBannerAd;
   }

   @Override
   public void bindNativeView(Context context, NativeAdView nativeAdView) {
      // No ad or no context means no binding, and adView is not updated.
      if(this.nativeBannerAd != null && context != null) {
         this.adView = nativeAdView;
         // If the content id is absent, only adView has been set when the method returns.
         View content = nativeAdView.findViewById(R.id.ba);
         if(content == null) {
            return;
         }

         // Both detaches are needed before the content can join the new layout. Removing all of
         // the parent's children also discards the content's siblings.
         nativeAdView.removeAllViews();
         ViewGroup parent = (ViewGroup)content.getParent();
         if(parent != null) {
            parent.removeAllViews();
         }

         NativeAdLayout adLayout = new NativeAdLayout(context);
         adLayout.addView(content);
         nativeAdView.addView(adLayout);
         // Any previous registration is cleared before the views are registered again.
         this.nativeBannerAd.unregisterView();
         // A new MediaView replaces the container's children and fills it. mediaView stays null
         // when the container is missing.
         FrameLayout mediaContainer = (FrameLayout)adLayout.findViewById(R.id.b9);
         MediaView mediaView;
         if(mediaContainer != null) {
            mediaContainer.removeAllViews();
            mediaView = new MediaView(context);
            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         } else {
            mediaView = null;
         }

         // These lookups return null for ids the layout does not contain, and each later step
         // checks for that.
         TextView headlineView = (TextView)adLayout.findViewById(R.id.b8);
         TextView bodyView = (TextView)adLayout.findViewById(R.id.b0);
         TextView actionView = (TextView)adLayout.findViewById(R.id.b1);
         ViewGroup optionsContainer = (ViewGroup)adLayout.findViewById(R.id.b2);
         View closeView = adLayout.findViewById(R.id.b3);
         if(closeView != null) {
            closeView.setOnClickListener(new FacebookNativeBannerClickListener(this, nativeAdView));
         }

         // A null headline collapses its view, whereas a null body or call to action below is only
         // made INVISIBLE.
         if(headlineView != null) {
            if(this.nativeBannerAd.getAdHeadline() == null) {
               headlineView.setVisibility(View.GONE);
            } else {
               headlineView.setVisibility(View.VISIBLE);
               headlineView.setText(this.nativeBannerAd.getAdHeadline());
            }
         }

         if(bodyView != null) {
            if(this.nativeBannerAd.getAdBodyText() == null) {
               bodyView.setVisibility(View.INVISIBLE);
            } else {
               bodyView.setVisibility(View.VISIBLE);
               bodyView.setText(this.nativeBannerAd.getAdBodyText());
            }
         }

         if(actionView != null) {
            if(this.nativeBannerAd.getAdCallToAction() == null) {
               actionView.setVisibility(View.INVISIBLE);
            } else {
               actionView.setVisibility(View.VISIBLE);
               actionView.setText(this.nativeBannerAd.getAdCallToAction());
            }
         }

         if(optionsContainer != null) {
            optionsContainer.removeAllViews();
            // The options view is built fresh on each bind.
            optionsContainer.addView(new AdOptionsView(context, this.nativeBannerAd, adLayout));
         }

         // Only views that exist are clickable, in the order headline, action, body, media; for
         // example a layout with only a body and media view yields 2 entries.
         ArrayList<View> clickableViews = new ArrayList<>();
         if(headlineView != null) {
            clickableViews.add(headlineView);
         }

         if(actionView != null) {
            clickableViews.add(actionView);
         }

         if(bodyView != null) {
            clickableViews.add(bodyView);
         }

         if(mediaView != null) {
            clickableViews.add(mediaView);
         }

         // This registration takes no icon argument, and mediaView may be null.
         this.nativeBannerAd.registerViewForInteraction(adLayout, mediaView, clickableViews);
         // Every bind attaches one more detach listener to the same nativeAdView.
         nativeAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
               // From here on the adapter's click callback no longer reaches this view.
               FacebookNativeBannerAdObject.this.adView = null;
            }
         });
      }

   }

   @Override
   public String getId() {
      return this.adId;
   }

   @Override
   public String getFormat() {
      return "native_banner";
   }

   @Override
   public void destroy() {
      // unregisterView runs before destroy. The listener and view are cleared even without an ad.
      if(this.nativeBannerAd != null) {
         this.nativeBannerAd.unregisterView();
         this.nativeBannerAd.destroy();
      }

      this.adView = null;
      this.listener = null;
   }

   @Override
   public String getAdUnitId() {
      return "com.facebook.ads";
   }
}
