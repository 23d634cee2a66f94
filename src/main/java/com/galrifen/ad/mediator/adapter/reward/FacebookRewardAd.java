/*
 * Wraps a Facebook RewardedVideoAd as a splash-style ad object for the mediator. The reward loader
 * creates it before loading starts. Both show methods call show on the SDK object only when it
 * reports a loaded ad, and otherwise do nothing.
 */
package com.galrifen.ad.mediator.adapter.reward;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.ads.RewardedVideoAd;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FacebookRewardAd implements SplashAdObject {
  public FacebookRewardAd(RewardedVideoAd rewardedVideoAd, AdExtras adData) {
    this.rewardedVideoAd = rewardedVideoAd;
    this.adData = adData;
  }

  /**
   * Random id made once per instance and returned by getId.
   */
  public final String adId = UUID.randomUUID().toString();

  @Override
  public String getId() {
    return adId;
  }

  @Override
  public AdRequest2 getRequest() {
    // Without extras values there is no request; otherwise the values map becomes the params.
    if (adData == null || adData.values == null) {
      return null;
    }
    AdRequest2 adRequest = new AdRequest2();
    adRequest.params = adData.values;
    return adRequest;
  }

  public final RewardedVideoAd rewardedVideoAd;
  public final AdExtras adData;

  @Override
  public void showSplash(@NonNull Activity context) {
    if (rewardedVideoAd != null) {
      // While isAdLoaded is false, for instance before the load callback arrives, this call has no
      // effect.
      if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
        rewardedVideoAd.show();
      }
    }
  }

  @Override
  public String getAction() {
    return "";
  }

  @Override
  public String getFormat() {
    return "reward";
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
  public void showWithCallback(Activity activity, Function1<? super Boolean, Unit> onDismissCallback) {
    if (rewardedVideoAd != null) {
      if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
        rewardedVideoAd.show();
      }
    }
  }

  @Override
  public Object getOriginal() {
    return rewardedVideoAd;
  }

  @Override
  public String getPlatform() {
    return "";
  }
}
