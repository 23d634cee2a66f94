/*
 * Loads a TorroNo interstitial by creating a TorroNoInterstitialAd from the context, config and
 * listener. It then creates a TorroNoInterstitialCallback for that ad and stores it on the ad's
 * SDK builder before calling the builder's a(). The callback reads the listener from the ad when
 * the SDK calls it.
 */
package com.galrifen.ad.torrono.adapter.interstitial;

import android.content.Context;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

public final class TorroNoInterstitialAdapter implements AdAdapter {
   @Override
   public void load(Context context, AdAdapterConfig config, AdAdapter.AdAdapterListener listener) {
      TorroNoInterstitialAd ad = new TorroNoInterstitialAd(context, config, listener);
      com.torrono.sdk.builder.b builder = ad.getSdkBuilder();
      TorroNoInterstitialCallback callback = new TorroNoInterstitialCallback(ad);
      // Each load gets its own callback, which is bound to this one ad.
      builder.g = callback;
      // register the callback with the SDK before loading
      com.torrono.sdk.builder.b.h.put(builder.b, callback);
      // getSdkBuilder() is called again, after the callback has been stored both on the builder
      // and in h.
      ad.getSdkBuilder().a();
   }
}
