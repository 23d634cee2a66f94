/*
 * Holds a Facebook InterstitialAd created for a unit id, together with the request extras, and
 * exposes it to the mediator as an interstitial ad object. The loader sets loadListener after
 * construction and starts the load on interstitialAd. getOriginal returns that SDK object to
 * callers that need it.
 */
package com.galrifen.ad.mediator.adapter.interstitial;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject;

import java.util.UUID;

public class FacebookInterstitialAd implements InterstitialAdObject {

  public FacebookInterstitialAd(Context context, String unitId, AdExtras adData) {
    interstitialAd = new InterstitialAd(context, unitId);
    this.adData = adData;
  }

  /**
   * Null until the loader assigns it; the loader then passes it as the listener in the load
   * config.
   */
  public InterstitialAdListener loadListener;
  public final String adId = UUID.randomUUID().toString();

  @Override
  public String getId() {
    return adId;
  }

  @Override
  public AdRequest2 getRequest() {
    // Returns null when there are no extras values; otherwise the values map is handed over as the
    // request params.
    if (adData == null || adData.values == null) {
      return null;
    }
    AdRequest2 adRequest = new AdRequest2();
    adRequest.params = adData.values;
    return adRequest;
  }

  public final InterstitialAd interstitialAd;
  public final AdExtras adData;

  @Override
  public void showAd(Context context) {}

  @Override
  public String getAction() {
    return "";
  }

  @Override
  public String getFormat() {
    return "interstitial";
  }

  @Override
  public String getNetworkName() {
    return "facebook";
  }

  @Override
  public Object getOriginal() {
    return interstitialAd;
  }

  @Override
  public String getPlatform() {
    return "";
  }

  @Override
  public String getAdUnitId() {
    return "com.facebook.ads";
  }
}
