/*
 * Turns InMobi interstitial events for one load into mediator adapter callbacks. On success it
 * wraps the ad in an InMobiRewardAd, keeps it for later events and reports it. A reward unlock
 * marks the ad rewarded, and dismissal passes that flag to both the adapter listener and the ad's
 * close callback. Load failure and dismissal both unregister the ad from InMobiSdkManager.
 */
package com.galrifen.ad.inmobi.adapter.reward

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener

class RewardAdListener(
    val adapterConfig: AdAdapterConfig?,
    val adapterListener: AdAdapterListener?
) : InterstitialAdEventListener() {

    /**
     * Null until a load succeeds, so any event before that passes null to the adapter listener.
     */
    private var rewardAd: InMobiRewardAd? = null

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        super.onAdLoadSucceeded(ad, info)
        val loadedAd = InMobiRewardAd(ad, adapterConfig?.extras)
        rewardAd = loadedAd
        adapterListener?.onAdsLoaded(listOf(loadedAd))
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        super.onAdLoadFailed(ad, status)
        // The status code's enum ordinal serves as the numeric error code.
        adapterListener?.onError(status.statusCode.ordinal, status.message)
        InMobiSdkManager.unregisterAd(ad)
    }

    override fun onAdClicked(ad: InMobiInterstitial, map: Map<Any, Any>?) {
        super.onAdClicked(ad, map)
        adapterListener?.onAdLoaded(rewardAd)
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        super.onAdDisplayed(ad, info)
        adapterListener?.onAdClicked(rewardAd)
    }

    override fun onRewardsUnlocked(p0: InMobiInterstitial, p1: MutableMap<Any, Any>?) {
        super.onRewardsUnlocked(p0, p1)
        rewardAd?.rewarded = true
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        super.onAdDismissed(ad)
        adapterListener?.onAdDismissed(rewardAd, rewardAd?.rewarded == true)
        // The callback is cleared after it is invoked, so a second dismissal cannot call it again.
        rewardAd?.apply {
            closeCallback?.invoke(rewarded)
            closeCallback = null
        }
        InMobiSdkManager.unregisterAd(ad)
    }
}
