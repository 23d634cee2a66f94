/*
 * Passes Google Mobile Ads full-screen events for an interstitial to the mediator listener held by
 * the InterstitialListener, always passing the same AdmobInterstitialAd. A failure to show is
 * reported as an analytics event before the adapter is told the ad is gone.
 */
package com.galrifen.ad.admob.adapter.interstitial

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.galrifen.feature.base.publish.PublishHostLocator

class InterstitialAdCallback(
    private val adListener: AdmobInterstitialAdapter.InterstitialListener,
    private val adInfo: AdmobInterstitialAd
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        b.logDebug("onAdClicked: ")
        adListener.listener.onAdLoaded(adInfo)
    }

    override fun onAdDismissedFullScreenContent() {
        b.logDebug("onAdDismissedFullScreenContent: ")
        // The second argument is false on every path in this class.
        adListener.listener.onAdDismissed(adInfo, false)
    }

    /**
     * Reports an ad_show_fail event with the error code and text, then signals dismissal, so the
     * caller sees a failed show as a close.
     */
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        b.logDebug("onAdFailedToShowFullScreenContent: ")

        PublishHostLocator.getHostBuilder("ad_show_fail")
            .put("platform", "admob")
            .put("format", "interstitial")
            .put("code", error.code.toString())
            .put("object", error.toString())
            .report()
        adListener.listener.onAdDismissed(adInfo, false)
    }

    override fun onAdShowedFullScreenContent() {
        b.logDebug("onAdShowedFullScreenContent: ")
        adListener.listener.onAdClicked(adInfo)
    }
}
