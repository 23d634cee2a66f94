/*
 * Receives InMobi native SDK events for one load and forwards them to the mediator listener. A
 * successful load wraps the SDK ad in InMobiNativeAd, keeps it and reports it; click and
 * leave-application events then run that wrapper's once-only notifyImpression, and do nothing
 * before a load succeeds.
 */
package com.galrifen.ad.inmobi.adapter.adnative

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class InMobiNativeEventListener(
    private val adapterConfig: AdAdapterConfig?,
    private val listener: AdAdapterListener?
) : NativeAdEventListener() {

    var nativeAd: InMobiNativeAd? = null

    override fun onAdImpressed(ad: InMobiNative) {
        super.onAdImpressed(ad)
        listener?.onAdClicked(nativeAd)
    }

    override fun onUserWillLeaveApplication(ad: InMobiNative) {
        super.onUserWillLeaveApplication(ad)
        nativeAd?.notifyImpression()
    }

    override fun onAdClicked(ad: InMobiNative, map: MutableMap<Any, Any>?) {
        super.onAdClicked(ad, map)
        nativeAd?.notifyImpression()
    }

    override fun onAdLoadSucceeded(ad: InMobiNative, info: AdMetaInfo) {
        super.onAdLoadSucceeded(ad, info)
        nativeAd = InMobiNativeAd(ad, adapterConfig, listener)
        listener?.onAdsLoaded(listOf(nativeAd!!))
    }

    override fun onAdLoadFailed(ad: InMobiNative, status: InMobiAdRequestStatus) {
        super.onAdLoadFailed(ad, status)
        // The code is the ordinal of the SDK status enum, so it follows that enum's declaration
        // order; the ad the loader registered is then unregistered.
        listener?.onError(status.statusCode.ordinal, status.message)
        InMobiSdkManager.unregisterAd(ad)
    }
}
