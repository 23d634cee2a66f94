/*
 * Relays InMobi interstitial events to the mediator's listener. On a successful load it wraps the
 * ad in InterstitialAdObject and keeps it in loadedAd, which later callbacks pass on. On a load
 * failure or a dismissal, it removes the ad from InMobiSdkManager's live list.
 */
package com.galrifen.ad.inmobi.adapter.interstitial

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener

class InterstitialListener(val config: AdAdapterConfig?, val listener: AdAdapterListener?): InterstitialAdEventListener() {

    /**
     * Stays null until a load succeeds, so any event that arrives earlier passes null.
     */
    var loadedAd: InterstitialAdObject? = null

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        super.onAdLoadSucceeded(ad, info)
        loadedAd = InterstitialAdObject(ad, config?.extras)
        listener?.onAdsLoaded(listOf(loadedAd))
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        super.onAdLoadFailed(ad, status)
        // The error code is the ordinal of the status-code enum, so it depends on that enum's
        // declaration order.
        listener?.onError(status.statusCode.ordinal, status.message)
        InMobiSdkManager.unregisterAd(ad)
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        super.onAdDisplayed(ad, info)
        listener?.onAdClicked(loadedAd)
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        super.onAdDismissed(ad)
        listener?.onAdDismissed(loadedAd, false)
        // The ad is unregistered after the dismissal is reported, which ends the reference taken
        // in InterstitialAdapter.load.
        InMobiSdkManager.unregisterAd(ad)
    }

    override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any, Any>?) {
        super.onAdClicked(ad, params)
        listener?.onAdLoaded(loadedAd)
    }
}
