/*
 * Relays full-screen show events of a rewarded interstitial to the mediation listeners held by the
 * load callback and the ad object. Dismissal and show failure both run the ad object's close
 * callback, clear it, and tell its listener the ad was dismissed. A normal close passes
 * rewardEarned, while a failure passes false and, when an error is given, publishes an
 * "ad_show_fail" event with its code and text.
 */
package com.galrifen.ad.admob.adapter.reward_interstitial

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.feature.base.publish.PublishHostLocator

class AdShowCallback(
    private val loadCallback: RewardedInterstitialAdapter.LoadCallback,
    private val adObject: RewardedInterstitialAdObject
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        b.logDebug("onAdClicked: ")
        loadCallback.listener.onAdLoaded(adObject)
    }

    override fun onAdDismissedFullScreenContent() {
        b.logDebug("onAdDismissedFullScreenContent: ")
        adObject.closeCallback?.invoke(adObject.rewardEarned)
        // Clearing the callback right after calling it means one showWithCallback call gets at
        // most one close notification.
        adObject.closeCallback = null
        adObject.listener.onAdDismissed(adObject, adObject.rewardEarned)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        b.logDebug("onAdFailedToShowFullScreenContent: $adError")
        adError?.let {
            PublishHostLocator.getHostBuilder("ad_show_fail")
                .put("platform", "admob")
                .put("format", "reward_interstitial")
                .put("code", it.code.toString())
                .put("object", it.toString())
                .report()
        }
        // This runs even when adError is null, so the caller still hears false.
        adObject.closeCallback?.invoke(false)
        adObject.closeCallback = null
        adObject.listener.onAdDismissed(adObject, false)
    }

    override fun onAdShowedFullScreenContent() {
        b.logDebug("onAdShowedFullScreenContent: ")
        loadCallback.listener.onAdClicked(adObject)
    }
}
