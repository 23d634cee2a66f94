/*
 * Wraps a loaded rewarded ad as a SplashAdObject for the mediator, with a random id per wrapper
 * and fixed network and format strings. Both show methods call the SDK with a RewardEarnedListener
 * for this wrapper. Only showWithCallback stores a close callback, which RewardAdCallback later
 * calls once with the reward result.
 */
package com.galrifen.ad.admob.adapter.reward

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import java.util.UUID

class RewardAdWrapper(
    val rewardedAd: RewardedAd,
    val listener: AdAdapter.AdAdapterListener,
    val requestParams:AdExtras?
) : SplashAdObject {

    /**
     * Generated once per wrapper, so getId stays stable for the wrapper's lifetime but differs
     * between loads.
     */
    val uuid: String = UUID.randomUUID().toString()

    override fun getId(): String = uuid

    @JvmField var rewardEarned = false

    /**
     * Set by showWithCallback, then called and cleared by RewardAdCallback on dismissal or a
     * failed show.
     */
    var closeCallback: ((Boolean) -> Unit)? = null

    override fun getRequest(): AdRequest2? {
        // Returns null if the extras or their values are missing; otherwise the values become the
        // params of a new AdRequest2.
        val params = if (requestParams != null && requestParams.values != null) {
            requestParams.values!!
        } else {
            return null
        }
        return AdRequest2().apply {
            this.params = params
        }
    }

    override fun getNetworkName(): String {
        return "admob"
    }

    override fun getAdUnitId(): String {
        return "com.google.android.gms.ads"
    }

    override fun getFormat(): String {
        return "reward"
    }

    override fun getAction(): String {
        return ""
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getOriginal(): Any {
        return rewardedAd
    }

    /**
     * No close callback is stored on this path, so only the listener learns of the dismissal.
     */
    override fun showSplash(activity: Activity) {
        rewardedAd.show(activity, RewardEarnedListener(this))
    }

    override fun showWithCallback(activity: Activity, closeCallback: (Boolean) -> Unit) {
        this.closeCallback = closeCallback
        rewardedAd.show(activity, RewardEarnedListener(this))
    }
}
