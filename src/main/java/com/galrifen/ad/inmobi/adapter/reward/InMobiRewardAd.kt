/*
 * Wraps a loaded InMobi interstitial as the mediator's SplashAdObject in the reward format, with
 * fixed network, platform and format strings and a random id for each instance. RewardAdListener
 * creates it when a load succeeds, sets rewarded when rewards unlock, and on dismissal invokes and
 * clears closeCallback.
 */
package com.galrifen.ad.inmobi.adapter.reward

import android.app.Activity
import com.inmobi.ads.InMobiInterstitial
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import java.util.UUID

class InMobiRewardAd(
    val rewardAd: InMobiInterstitial,
    val mediatorAd: AdExtras?
) : SplashAdObject {

    /**
     * Generated once per wrapper, so two loads of the same placement still get distinct ids.
     */
    private val requestKey = UUID.randomUUID().toString()
    var closeCallback: ((Boolean) -> Unit)? = null
    var rewarded = false

    override fun getId(): String {
        return requestKey
    }

    override fun getAction(): String = ""

    override fun getRequest(): AdRequest2? {
        // Without extras no request is reported; otherwise a new AdRequest2 carries the extras'
        // values as params.
        val values = mediatorAd?.values ?: return null
        return AdRequest2().apply {
            params = values
        }
    }

    override fun getOriginal(): Any {
        return rewardAd
    }

    override fun getFormat(): String {
        return "reward"
    }

    override fun getNetworkName(): String {
        return "inmobi_sdk"
    }

    override fun getPlatform(): String {
        return "com.inmobi.sdk"
    }

    override fun getAdUnitId(): String {
        return ""
    }

    override fun showSplash(activity: Activity) {
        if (rewardAd.isReady) {
            rewardAd.show()
        }
    }

    override fun showWithCallback(activity: Activity, closeCallback: (Boolean) -> Unit) {
        // Stored before show() so the listener's dismissal handler can deliver the reward result;
        // when the ad is not ready, the callback is cleared and answered with false at once.
        this.closeCallback = closeCallback
        if (rewardAd.isReady) {
            rewardAd.show()
        } else {
            this.closeCallback = null
            closeCallback(false)
        }
    }
}
