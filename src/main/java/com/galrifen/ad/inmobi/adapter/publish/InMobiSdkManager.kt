/*
 * Starts the InMobi SDK when constructed and serves as the factory that maps network and format
 * names to InMobi adapters. Construction builds a consent JSON, enables debug logging if asked,
 * initializes the SDK with SdkInitHolder as its callback and mutes ad audio. The companion holds a
 * shared list of live ads. Adapters add to it before loading, and listeners remove from it on
 * failure or dismissal.
 */
package com.galrifen.ad.inmobi.adapter.publish

import android.content.Context
import android.text.TextUtils
import com.inmobi.sdk.InMobiSdk
import com.galrifen.ad.inmobi.adapter.adnative.InMobiNativeLoader
import com.galrifen.ad.inmobi.adapter.banner.InMobiBannerAdapter
import com.galrifen.ad.inmobi.adapter.interstitial.InterstitialAdapter
import com.galrifen.ad.inmobi.adapter.reward.InMobiRewardLoader
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory
import org.json.JSONObject

class InMobiSdkManager(context: Context, debug: Boolean, accountId: String): AdAdapterFactory {

    init {
        val consentObject = JSONObject()
        // If a put throws, the trace is printed and init continues with whatever keys were already
        // added.
        try {
            consentObject.put("gdpr_consent_available", true)
            consentObject.put("gdpr", "0")
            consentObject.put("gdpr_consent", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (debug) InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        InMobiSdk.init(context, accountId, consentObject, SdkInitHolder);
        InMobiSdk.setApplicationMuted(true);
    }

    companion object {
        // Holds references to loading or shown ads until they are dismissed
        val liveAds = mutableListOf<Any?>()

        fun registerAd(adObject: Any?) {
            // The contains check keeps an ad from being listed twice, so one unregister call
            // removes it fully.
            if(liveAds.contains(adObject).not()) {
                liveAds.add(adObject)
            }
        }

        fun unregisterAd(adObject: Any?) {
            // Removes the first equal entry. An object that is not in the list is ignored.
            liveAds.remove(adObject)
        }
    }

    override fun createAdapter(network: String?, format: String?): AdAdapter? {
        // Only the "inmobi_sdk" network is served. A null or empty format, or any unknown format,
        // yields null, and "native" and "native_banner" share one loader.
        return if(network != "inmobi_sdk" || TextUtils.isEmpty(format)) {
            null
        } else {
            when (format) {
                "banner" -> InMobiBannerAdapter()
                "interstitial" -> InterstitialAdapter()
                "reward" -> InMobiRewardLoader()
                "native", "native_banner" -> InMobiNativeLoader()
                else -> null
            }
        }
    }
}
