/*
 * Loads a Facebook rewarded video and acts as its own SDK listener, forwarding each callback to
 * the mediator's adapter listener. load stores the listener and a new FacebookRewardAd in fields
 * before starting the load, and the callbacks read those fields. A second load on the same
 * instance replaces both fields for any callbacks that arrive afterward.
 */
package com.galrifen.ad.mediator.adapter.reward;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.galrifen.ad.mediator.adapter.utils.FbLoadRecorder;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;

public class FacebookRewardLoader implements AdAdapter, RewardedVideoAdListener {
  @Override
  public void load(Context context, AdAdapterConfig config, AdAdapterListener listener) {
    if (FbLoadRecorder.isFbLoadSkipped()) {
      b.logDebug("skipLoadFbAd -> format:Reward, id:" + config.adapterName);
      listener.onError(9, "skip load current ad");
      return;
    }
    // Stored before loadAd is called so that the callbacks have a listener to forward to.
    this.loadListener = listener;
    final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, config.adapterName);
    // The wrapper exists before loading, so onAdLoaded can report it straight away.
    rewardAd = new FacebookRewardAd(rewardedVideoAd, config.extras);
    RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig =
        rewardedVideoAd.buildLoadAdConfig().withAdListener(this).build();
    rewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);
  }

  public FacebookRewardAd rewardAd;
  public AdAdapterListener loadListener;

  @Override
  public void onRewardedVideoCompleted() {
    // Finishing the video reports a dismissal with true; onRewardedVideoClosed reports one with
    // false.
    loadListener.onAdDismissed(rewardAd, true);
  }

  @Override
  public void onError(com.facebook.ads.Ad ad, AdError adError) {
    this.loadListener.onError(adError.getErrorCode(), adError.getErrorMessage());
    // The listener hears of the failure first, then the recorder counts the error code.
    FbLoadRecorder.recordFbLoadFailure(adError.getErrorCode());
  }

  @Override
  public void onAdLoaded(com.facebook.ads.Ad ad) {
    this.loadListener.onAdsLoaded(java.util.Collections.singletonList(rewardAd));
  }

  @Override
  public void onAdClicked(com.facebook.ads.Ad ad) {
    this.loadListener.onAdLoaded(rewardAd);
  }

  @Override
  public void onLoggingImpression(com.facebook.ads.Ad ad) {
    this.loadListener.onAdClicked(rewardAd);
  }

  @Override
  public void onRewardedVideoClosed() {
    this.loadListener.onAdDismissed(rewardAd, false);
  }
}
