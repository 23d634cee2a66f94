/*
 * Requests one Mintegral native campaign for the placement id in config.appId and forwards SDK
 * events to the mediation listener. load checks config, parses appId as JSON and builds native
 * properties for a single ad with video support. It then creates a handler and attaches a
 * MintegralNativeListener before calling load. The listener maps load errors to code 3, and maps a
 * click to onAdShown on the ad's bound view followed by onAdLoaded.
 */
package com.galrifen.ad.mintegral.adapter.native_

import android.content.Context
import android.util.Log
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import org.json.JSONObject

class MintegralNativeLoader : AdAdapter {

    override fun load(context: Context, config: AdAdapterConfig?, listener: AdAdapterListener?) {
        // context is non-null in this signature, so only config and adapterName are checked.
        // Either failure reports code 3.
        if (config == null || config.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "adRequest or adUnitId is null")
            return
        }

        // appId holds a JSON object with the placement id
        val json = config.appId
        // Only a string starting with "{" is parsed. Anything else, or a parse failure, gives
        // null.
        val jsonObject = if (json != null && json.startsWith("{")) {
            try {
                JSONObject(json)
            } catch (e: Exception) {
                Log.e("JsonParser", "parseJson: " + e.message)
                null
            }
        } else {
            null
        }

        val properties = jsonObject?.optString("placement_id")?.let {
            // Builds the SDK's property map from the placement id and adapterName. adapterName was
            // checked as non-empty above.
            MBNativeHandler.getNativeProperties(it, config.adapterName).apply {
                // One ad per request, a native video height of 480, and video turned on.
                put("ad_num", 1)
                put("native_video_height", 480)
                put("videoSupport", true)
            }
        }

        // When properties is null, load returns without calling the listener at all. The
        // interstitial loader reports code 3 in the same case.
        properties?.apply {
            MBNativeHandler(this, context).let {
                // The listener gets the same handler it is attached to, and attaching it before
                // load lets it receive the load callbacks.
                it.setAdListener(MintegralNativeListener(listener, it, config))
                it.load()
            }
        }
    }

    class MintegralNativeListener(
        private val listener: AdAdapterListener?,
        private val handler: MBNativeHandler,
        private val config: AdAdapterConfig
    ) : NativeListener.NativeAdListener {

        private var nativeAd: MintegralNativeAd? = null

        override fun onAdFramesLoaded(list: MutableList<Frame>?) {
        }

        override fun onAdClick(campaign: Campaign?) {
            // When nativeAd is null, onAdShown is skipped and onAdLoaded receives null.
            nativeAd?.adView?.onAdShown()
            listener?.onAdLoaded(nativeAd)
        }

        override fun onAdLoadError(msg: String?) {
            // A null SDK message is replaced with "no ad filled".
            listener?.onError(3, msg ?: "no ad filled")
        }

        override fun onAdLoaded(list: MutableList<Campaign>?, i: Int) {
        }

        override fun onLoggingImpression(i: Int) {
        }

    }
}
