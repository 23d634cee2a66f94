/*
 * Starts a MAX rewarded ad load for the unit named by the config's adapterName. It stops at the
 * first failed precondition and reports code 3 through the callback: missing input, SDK not
 * initialized, no network, or no Activity. On success the new AppLovinRewardAd becomes the ad's
 * listener, so load results reach the callback through its methods.
 */
package com.galrifen.ad.applovin_max.adapter.reward

import android.app.Activity
import android.content.Context
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.didiglobal.booster.instrument.c
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

/**
 * 加载applovin reward广告AD
 */
class AppLovinRewardLoader(
    private val activityProvider: (() -> Activity?)?
) : AdAdapter {
    override fun load(
        context: Context?,
        config: AdAdapterConfig?,
        callback: AdAdapter.AdAdapterListener?
    ) {
        val adUnitId = config?.adapterName
        if (context == null || config == null || adUnitId.isNullOrEmpty()) {
            //没有拿到adUnitId
            callback?.onError(3, "no ad filled")
            return
        }
        if(!AppLovinSdk.getInstance(context).isInitialized) {
            callback?.onError(3, "sdk not initialized")
            return
        }
        if(c.getNetworkTypeName(context) == "no_net") {
            callback?.onError(3, "not net work")
            return
        }
        // The provider's Activity wins; a plain Context only passes when it is itself an Activity.
        val act = activityProvider?.invoke() ?: context
        if (act !is Activity) {
            callback?.onError(3, "no ad filled")
            return
        }
        val extras = config.extras
        val obj = AppLovinRewardAd(adUnitId, extras, callback)
        val ad = MaxRewardedAd.getInstance( obj.unitId, act )
        ad.setListener(obj)
        ad.loadAd()
    }

}
