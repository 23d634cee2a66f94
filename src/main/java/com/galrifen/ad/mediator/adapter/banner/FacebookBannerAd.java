/*
 * Wraps a loaded Facebook AdView as a banner ad object that the mediator can place into its views.
 * The loader builds it with the view, the request extras and the adapter listener. bindBanner and
 * showBanner both move this same AdView into a container, first detaching it from any earlier
 * parent. In a bound banner, the close control reports a dismissal, hides the banner and destroys
 * the AdView, so afterwards the object holds a destroyed view.
 */
package com.galrifen.ad.mediator.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.veltetor.videoplaymd.R;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.BannerAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject;

import java.util.UUID;

public class FacebookBannerAd implements BannerAdObject {

  public FacebookBannerAd(AdView adView, AdExtras adData, AdAdapterListener listener) {
    this.adView = adView;
    this.adData = adData;
    loadListener = listener;
  }

  /**
   * Random id made once per instance and returned by getId, so two wraps of the same unit still
   * differ.
   */
  public final String adId = UUID.randomUUID().toString();

  @Override
  public String getId() {
    return adId;
  }

  @Override
  public AdRequest2 getRequest() {
    // No request is built when the extras or their values are missing; otherwise the values map
    // itself becomes the request params.
    if (adData == null || adData.values == null) {
      return null;
    }
    AdRequest2 adRequest = new AdRequest2();
    adRequest.params = adData.values;
    return adRequest;
  }

  public final AdView adView;
  public final AdAdapterListener loadListener;

  @Override
  public void refresh() {
    adView.destroy();
  }

  public final AdExtras adData;

  @Override
  public void bindBanner(Context context, BannerAdView bannerView) {
    // The target container is looked up in the banner layout; if the layout has none, nothing is
    // attached and the close control is not wired.
    FrameLayout adContainer =
        (FrameLayout) bannerView.findViewById(R.id.b_);
    if (adContainer == null) {
      return;
    }
    if (adContainer.getChildCount() > 0) {
      adContainer.removeAllViews();
    }

    // Android throws IllegalStateException when adding a view that already has a parent, so the
    // AdView is first removed from wherever it was shown before.
    if (adView.getParent() != null) {
      ((ViewGroup) adView.getParent()).removeAllViews();
    }
    adContainer.addView(adView);
    View close = bannerView.findViewById(R.id.b3);
    if (close != null) {
      close.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Order on close: tell the listener with false, let the banner view hide itself,
              // then release the SDK view.
              loadListener.onAdDismissed(FacebookBannerAd.this, false);
              bannerView.onAdHidden();
              adView.destroy();
            }
          });
    }
  }

  @Override
  public void showBanner(Context context, FrameLayout container) {
    if (container.getChildCount() > 0) {
      container.removeAllViews();
    }
    // Same detach step as in bindBanner, so the ad can move between containers.
    if (adView.getParent() != null) {
      ((ViewGroup) adView.getParent()).removeAllViews();
    }
    container.addView(adView);
  }

  @Override
  public String getAction() {
    return "";
  }

  @Override
  public String getFormat() {
    return "banner";
  }

  @Override
  public String getNetworkName() {
    return "facebook";
  }

  @Override
  public String getAdUnitId() {
    return "com.facebook.ads";
  }

  @Override
  public Object getOriginal() {
    return adView;
  }

  @Override
  public String getPlatform() {
    return "";
  }
}
