/*
 * Loads a Google rewarded ad, using the adapter name from the request config as the ad unit id. On
 * success, the load callback wraps the ad with the listener and request extras, attaches the
 * full-screen callback and returns the wrapper as a one-item list. On failure, it passes the SDK
 * error code and message to the listener.
 */
package com.galrifen.ad.admob.adapter.reward

import android.content.Context
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class RewardAdLoader : AdAdapter {
    override fun load(context: Context, requestInfo: AdAdapterConfig, listener: AdAdapter.AdAdapterListener) {
        val callback = RewardLoadCallback(listener, requestInfo)
        RewardedAd.load(context, requestInfo.adapterName, AdRequest.Builder().build(), callback)
    }

    class RewardLoadCallback(
        val listener: AdAdapter.AdAdapterListener,
        val requestInfo: AdAdapterConfig
    ) : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            b.logDebug("onAdFailedToLoad: $error")
            listener.onError(error.code, error.message)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            val wrapper = RewardAdWrapper(rewardedAd, listener, requestInfo.extras)
            // The full-screen callback is attached before the listener receives the wrapper, so it
            // is already in place when any show happens.
            rewardedAd.setFullScreenContentCallback(RewardAdCallback(this, wrapper))
            listener.onAdsLoaded(listOf(wrapper))
        }
    }
}
