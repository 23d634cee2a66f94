/*
 * Loads an InMobi interstitial for the mediator. It validates the context and config, checks that
 * the SDK is initialized and parses the placement id from adapterName. Results go through
 * InterstitialListener. The ad is registered with InMobiSdkManager before loading so a reference
 * is held until the listener unregisters it.
 */
package com.galrifen.ad.inmobi.adapter.interstitial

import android.content.Context
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.sdk.InMobiSdk
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener

class InterstitialAdapter: AdAdapter {
    override fun load(context: Context?, config: AdAdapterConfig?, listener: AdAdapterListener?) {
        // All three early failures report code 3, each with its own message.
        if(context == null || config?.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }
        if(!InMobiSdk.isSDKInitialized()) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        // A non-numeric name such as "abc" yields null and the error below.
        val unitId = config?.adapterName?.toLongOrNull()
        if(unitId == null) {
            listener?.onError(3, "unit id is null")
            return
        }
        val interstitial = InMobiInterstitial(context, unitId, InterstitialListener(config, listener))
        InMobiSdkManager.registerAd(interstitial)
        interstitial.load()
    }
}
