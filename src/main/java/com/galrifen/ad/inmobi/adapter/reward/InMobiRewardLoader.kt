/*
 * Starts an InMobi interstitial load for the reward format. It first checks the context, the
 * placement id in config.adapterName and SDK initialization, and reports any failure to the
 * listener with an error code. It then builds the interstitial with a RewardAdListener, registers
 * it with InMobiSdkManager and loads it, so results arrive later through that listener.
 */
package com.galrifen.ad.inmobi.adapter.reward

import android.content.Context
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.sdk.InMobiSdk
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener

class InMobiRewardLoader : AdAdapter {

    override fun load(context: Context?, config: AdAdapterConfig?, listener: AdAdapterListener?) {
        if (context == null || config?.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }
        if (!InMobiSdk.isSDKInitialized()) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        // 使用 toLongOrNull，避免非数字的 unit id 导致崩溃
        val slotId = config?.adapterName?.toLongOrNull()
        if (slotId == null) {
            listener?.onError(1, "unit id is null")
            return
        }
        val inMobiInterstitialAd =
            InMobiInterstitial(context, slotId, RewardAdListener(config, listener))
        // Registered before load; RewardAdListener unregisters it on load failure or on dismissal.
        InMobiSdkManager.registerAd(inMobiInterstitialAd)
        inMobiInterstitialAd.load()
    }
}
