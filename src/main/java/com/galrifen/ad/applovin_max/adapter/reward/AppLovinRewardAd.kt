/*
 * Wraps one MAX rewarded ad unit as a SplashAdObject and acts as its listener, forwarding load
 * results and display events to the AdAdapterListener it was built with. showWithCallback stores a
 * one-shot close callback and then shows the ad. onUserRewarded raises the rewarded flag, and the
 * not-ready, display-failure and hidden paths all hand that flag to the close callback.
 */
package com.galrifen.ad.applovin_max.adapter.reward

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import java.util.UUID

class AppLovinRewardAd(
    val unitId: String,
    val adInfo: AdExtras?,
    val callback: AdAdapter.AdAdapterListener?
) : SplashAdObject, MaxRewardedAdListener {
    /**
     * Starts false and turns true only in onUserRewarded. notifyClosed and onAdHidden read it, so
     * a user who closes before the reward event is reported as not rewarded.
     */
    var rewarded = false

    var closeCallback: ((rewarded: Boolean) -> Unit)? = null

    val uuid = UUID.randomUUID().toString()
    override fun getId() = uuid
    override fun getRequest(): AdRequest2? {
        return adInfo?.values?.let {
            AdRequest2().apply { params = it }
        }
    }

    override fun showSplash(act: Activity) {
        // The unit id is looked up again here, so isReady reflects the load that
        // AppLovinRewardLoader started on this unit. When it is not ready, the close callback
        // fires at once with the current flag.
        val ad = MaxRewardedAd.getInstance(unitId, act)
        if (ad != null) {
            if (ad.isReady) {
                ad.setListener(this)
                ad.showAd()
            } else {
                notifyClosed()
            }
        }
    }

    override fun getAction() = ""

    override fun getFormat() = "reward"

    override fun getNetworkName() = "applovin"

    override fun getAdUnitId() = "com.applovin.sdk"

    override fun getOriginal() = unitId

    override fun getPlatform() = ""

    override fun showWithCallback(activity: Activity, callback: (rewarded: Boolean) -> Unit) {
        closeCallback = callback
        showSplash(activity)
    }

    /**
     * Clearing closeCallback after the call makes it fire at most once per showWithCallback, even
     * if display failure and hiding both arrive.
     */
    fun notifyClosed() {
        closeCallback?.invoke(rewarded)
        closeCallback = null
    }

    override fun onAdLoaded(ad: MaxAd?) {
        callback?.onAdsLoaded(listOf(this))
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        notifyClosed()
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        callback?.onAdClicked(this)
    }

    override fun onAdHidden(ad: MaxAd?) {
        b.logDebug("onAdHidden, $rewarded")
        notifyClosed()
        callback?.onAdDismissed(this, rewarded)
    }

    override fun onAdClicked(ad: MaxAd?) {
        callback?.onAdLoaded(this)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
       // A null error becomes code 3 with "no ad filled", the same pair the loader uses for its
       // early failures.
       callback?.onError(error?.code ?: 3 ,error?.message ?: "no ad filled")
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    override fun onUserRewarded(
        ad: MaxAd?,
        reward: MaxReward?
    ) {
        b.logDebug("onUserRewarded")
        rewarded = true
    }
}
