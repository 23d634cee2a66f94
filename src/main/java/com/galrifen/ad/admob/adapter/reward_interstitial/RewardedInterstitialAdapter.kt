/*
 * Starts a rewarded interstitial load through the Google Mobile Ads SDK, passing the config's
 * adapterName as the ad unit id along with a default request. Results arrive at a LoadCallback
 * that keeps the mediator listener and config. A failure forwards the SDK's error code and message
 * to listener.onError, and onAdLoaded has an empty body.
 */
package com.galrifen.ad.admob.adapter.reward_interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class RewardedInterstitialAdapter : AdAdapter {
    override fun load(
        context: Context,
        requestInfo: AdAdapterConfig,
        listener: AdAdapter.AdAdapterListener
    ) {
        val loadCallback = LoadCallback(listener, requestInfo)
        RewardedInterstitialAd.load(
            context,
            requestInfo.adapterName,
            AdRequest.Builder().build(),
            loadCallback
        )
    }

    /**
     * Public, with a public listener, because AdShowCallback takes a LoadCallback and reads its
     * listener.
     */
    class LoadCallback(
        val listener: AdAdapter.AdAdapterListener,
        val requestInfo: AdAdapterConfig
    ) : RewardedInterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            b.logDebug("onAdFailedToLoad: $loadAdError")
            listener.onError(loadAdError.code, loadAdError.message)
        }

        override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
        }
    }
}
