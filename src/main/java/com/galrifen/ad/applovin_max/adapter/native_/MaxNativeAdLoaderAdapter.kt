/*
 * Loads one MAX native ad for the mediator. load reports error code 3 and stops when no ad unit
 * name is set, the SDK is not yet initialized, or the network check returns "no_net". Otherwise it
 * creates a new loader for this call and starts loading. On success the ad is wrapped in
 * MaxNativeAdAdapter and reported in a one-element list. On failure the SDK's code and message are
 * passed on, or 3 and a default text when they are null. The listener keeps the wrapper so later
 * click callbacks can reach its host view.
 */
package com.galrifen.ad.applovin_max.adapter.native_

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class MaxNativeAdLoaderAdapter : AdAdapter {
    override fun load(
        context: Context,
        adRequestInfo: AdAdapterConfig,
        adapterListener: AdAdapter.AdAdapterListener?
    ) {
        if (adRequestInfo.adapterName.isNullOrEmpty()) {
            adapterListener?.onError(3, "no ad filled")
            return
        }

        // 確保 SDK 已初始化
        if (!AppLovinSdk.getInstance(context).isInitialized) {
            adapterListener?.onError(3, "sdk not initialized")
            return
        }
        if (com.didiglobal.booster.instrument.c.getNetworkTypeName(context) == "no_net") {
            adapterListener?.onError(3, "not net work")
            return
        }
        MaxNativeAdLoader(adRequestInfo.adapterName, context).also { loader ->
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                var adapter: MaxNativeAdAdapter? = null
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                    // A null ad returns here without any callback, so the caller gets neither
                    // success nor error.
                    adapter = MaxNativeAdAdapter(loader, ad ?: return, adapterListener, adRequestInfo)
                    adapterListener?.onAdsLoaded(listOf(adapter))
                }

                override fun onNativeAdLoadFailed(adUnitId: String?, e: MaxError?) {
                    adapterListener?.onError(
                        e?.code ?: 3, e?.message ?: "no ad filled"
                    )
                }

                // If this runs before a successful load, adapter is null: the host call is skipped
                // and onAdLoaded receives null.
                override fun onNativeAdClicked(ad: MaxAd) {
                    // 點擊事件
                    adapter?.nativeAdView?.onAdShown()
                    adapterListener?.onAdLoaded(adapter)
                }
            })
            loader.loadAd()
        }
    }
}
