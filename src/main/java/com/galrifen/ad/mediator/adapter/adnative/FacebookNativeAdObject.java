/*
 * Wraps a loaded Audience Network NativeAd as the mediator's NativeAdObject and renders it into a
 * NativeAdView. bindNativeView takes the publisher's content (R.id.ba) and moves it into a new
 * NativeAdLayout. It fills whichever of the icon, headline, body, call-to-action, media and
 * options views it finds, then registers them with the SDK. The bound view is kept in adView until
 * the view detaches or destroy() runs. FacebookNativeClickListener reads this object's listener
 * for close clicks.
 */
package com.galrifen.ad.mediator.adapter.adnative;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.veltetor.videoplaymd.R;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookNativeAdObject implements NativeAdObject {
   /**
    * A random UUID made per instance, so two wrappers of the same ad have different ids.
    */
   public final String adId;
   /**
    * Set on each bind and cleared on detach or destroy. The adapter's click callback calls
    * onAdShown on it only while it is non-null.
    */
   public NativeAdView adView;
   /**
    * destroy() clears this, and the close-click listener does nothing while it is null.
    */
   public AdAdapter.AdAdapterListener listener;
   public final NativeAd nativeAd;
   /**
    * The extras from the adapter config; getRequest builds its params from them.
    */
   public final AdExtras placement;

   public FacebookNativeAdObject(NativeAd nativeAd, AdAdapter.AdAdapterListener listener, AdExtras placement) {
      this.adId = UUID.randomUUID().toString();
      this.nativeAd = nativeAd;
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
      // A request is built only when both the extras and their values exist; params refers to the
      // same values object.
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
      return this.nativeAd;
   }

   @Override
   public void bindNativeView(Context context, NativeAdView nativeAdView) {
      // With no ad or no context nothing is bound, and adView keeps its earlier value.
      if(this.nativeAd != null && context != null) {
         this.adView = nativeAdView;
         // Without an R.id.ba view the method returns here, with adView already set but no view
         // changed.
         View content = nativeAdView.findViewById(R.id.ba);
         if(content == null) {
            return;
         }

         // The content is removed from nativeAdView and from its own parent because a view that
         // still has a parent cannot be added elsewhere. Clearing that parent also drops the
         // content's siblings.
         nativeAdView.removeAllViews();
         ViewGroup parent = (ViewGroup)content.getParent();
         if(parent != null) {
            parent.removeAllViews();
         }

         // The NativeAdLayout becomes nativeAdView's only child and holds the content.
         NativeAdLayout adLayout = new NativeAdLayout(context);
         adLayout.addView(content);
         nativeAdView.addView(adLayout);
         // Drops any earlier registration so a rebind starts with no views registered.
         this.nativeAd.unregisterView();
         FrameLayout mediaContainer = (FrameLayout)adLayout.findViewById(R.id.b_);
         MediaView mediaView;
         // A fresh MediaView fills the container on every bind. mediaView
         // stays null if the layout has no container.
         if(mediaContainer != null) {
            mediaContainer.removeAllViews();
            mediaView = new MediaView(context);
            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         } else {
            mediaView = null;
         }

         // Every child view is optional. A missing id leaves its variable null and its step below
         // is skipped.
         ImageView iconView = (ImageView)adLayout.findViewById(R.id.az);
         TextView headlineView = (TextView)adLayout.findViewById(R.id.b8);
         TextView bodyView = (TextView)adLayout.findViewById(R.id.b0);
         TextView actionView = (TextView)adLayout.findViewById(R.id.b1);
         ViewGroup optionsContainer = (ViewGroup)adLayout.findViewById(R.id.b2);
         View closeView = adLayout.findViewById(R.id.b3);
         if(closeView != null) {
            closeView.setOnClickListener(new FacebookNativeClickListener(this, nativeAdView));
         }

         if(actionView != null) {
            actionView.setText(this.nativeAd.getAdCallToAction());
         }

         // A missing icon collapses its view with GONE, while a missing body or call to action
         // further down only hides the view with INVISIBLE and keeps its space.
         if(iconView != null) {
            if(this.nativeAd.getAdIcon() == null) {
               iconView.setVisibility(View.GONE);
            } else {
               iconView.setImageURI(Uri.parse(this.nativeAd.getAdIcon().toString()));
               iconView.setVisibility(View.VISIBLE);
            }
         }

         if(headlineView != null) {
            if(this.nativeAd.getAdHeadline() == null) {
               headlineView.setVisibility(View.GONE);
            } else {
               headlineView.setVisibility(View.VISIBLE);
               headlineView.setText(this.nativeAd.getAdHeadline());
            }
         }

         if(bodyView != null) {
            if(this.nativeAd.getAdBodyText() == null) {
               bodyView.setVisibility(View.INVISIBLE);
            } else {
               bodyView.setVisibility(View.VISIBLE);
               bodyView.setText(this.nativeAd.getAdBodyText());
            }
         }

         if(actionView != null) {
            if(this.nativeAd.getAdCallToAction() == null) {
               actionView.setVisibility(View.INVISIBLE);
            } else {
               actionView.setVisibility(View.VISIBLE);
               actionView.setText(this.nativeAd.getAdCallToAction());
            }
         }

         if(optionsContainer != null) {
            optionsContainer.removeAllViews();
            // The options view is rebuilt for this ad and layout on every bind.
            optionsContainer.addView(new AdOptionsView(context, this.nativeAd, adLayout));
         }

         // The views that are present are collected in the order headline, action, body, media. A
         // layout with only a headline and a call to action yields a list of 2. The icon is passed
         // separately.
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

         // mediaView and iconView may be null here when the layout lacks them.
         this.nativeAd.registerViewForInteraction(adLayout, mediaView, iconView, clickableViews);
         // Each bind adds another detach listener to the same nativeAdView.
         nativeAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
               // Once the view detaches, adView is null and the adapter's click callback stops
               // reaching it.
               FacebookNativeAdObject.this.adView = null;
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
      return "native";
   }

   @Override
   public void destroy() {
      // The views are unregistered before the ad is destroyed. The fields are cleared even when
      // there is no ad, which silences later close clicks.
      if(this.nativeAd != null) {
         this.nativeAd.unregisterView();
         this.nativeAd.destroy();
      }

      this.adView = null;
      this.listener = null;
   }

   @Override
   public String getAdUnitId() {
      // Returns a fixed package name rather than the placement id.
      return "com.facebook.ads";
   }
}
