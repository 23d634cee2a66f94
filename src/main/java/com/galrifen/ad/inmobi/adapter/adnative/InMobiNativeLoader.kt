/*
 * Starts an InMobi native load for a mediator request, reporting error code 3 if the context,
 * adapter name, SDK state or unit id check fails. Otherwise it builds the SDK ad with a fresh
 * event listener, registers it with InMobiSdkManager, then loads, so a failed load can unregister
 * it.
 */
package com.galrifen.ad.inmobi.adapter.adnative

import android.content.Context
import com.inmobi.ads.InMobiNative
import com.inmobi.sdk.InMobiSdk
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class InMobiNativeLoader : AdAdapter {

    override fun load(context: Context?, adapterConfig: AdAdapterConfig?, listener: AdAdapterListener?) {
        if (context == null || adapterConfig?.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }
        if (InMobiSdk.isSDKInitialized().not()) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        // adapterName holds the numeric unit id: "1234" gives 1234, while a non-numeric or too
        // large value gives null.
        val unitId = adapterConfig?.adapterName?.toLongOrNull()
        if (unitId == null) {
            listener?.onError(3, "unit id is null")
            return
        }
        val nativeAd = InMobiNative(context, unitId, InMobiNativeEventListener(adapterConfig, listener))
        InMobiSdkManager.registerAd(nativeAd)
        nativeAd.load()
    }
}
