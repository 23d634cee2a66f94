/*
 * Wraps a loaded rewarded interstitial as a SplashAdObject for the mediator, returning fixed
 * network and format strings and a random per-instance id. Both show methods hand the ad to the
 * SDK with a RewardInterstitialEarnedListener bound to this object. showWithCallback also stores
 * the close callback that AdShowCallback runs once on dismissal or show failure.
 */
package com.galrifen.ad.admob.adapter.reward_interstitial

import android.app.Activity
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import java.util.UUID

class RewardedInterstitialAdObject(
    val rewardedInterstitialAd: RewardedInterstitialAd,
    val listener: AdAdapter.AdAdapterListener,
    private val extraInfo: AdExtras?
) : SplashAdObject {

    /**
     * AdShowCallback reads this value when the ad is dismissed and passes it on, so it must be set
     * before the ad closes.
     */
    @JvmField var rewardEarned = false
    var closeCallback: ((Boolean) -> Unit)? = null
    val uuid = UUID.randomUUID().toString()

    override fun getId(): String {
        return uuid
    }

    override fun getFormat(): String {
        return "reward_interstitial"
    }

    override fun getNetworkName(): String {
        return "admob"
    }

    override fun getAdUnitId(): String {
        return "com.google.android.gms.ads"
    }

    override fun getAction(): String {
        return ""
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getOriginal(): Any {
        return rewardedInterstitialAd
    }

    override fun showSplash(activity: Activity) {
        rewardedInterstitialAd.show(activity, RewardInterstitialEarnedListener(this))
    }

    /**
     * Yields null when there are no extras or their values are null; otherwise it builds a fresh
     * AdRequest2 whose params are those values.
     */
    override fun getRequest(): AdRequest2? {
        return extraInfo?.values?.let {
            val adRequest = AdRequest2()
            adRequest.params = it
            adRequest
        }
    }
    
    override fun showWithCallback(activity: Activity, closeCallback: (Boolean) -> Unit) {
        this.closeCallback = closeCallback
        rewardedInterstitialAd.show(activity, RewardInterstitialEarnedListener(this))
    }
}
