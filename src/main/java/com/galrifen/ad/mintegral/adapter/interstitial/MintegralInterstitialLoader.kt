/*
 * Loads a Mintegral interstitial for the placement id found in the adapter config and turns SDK
 * callbacks into calls on the mediation listener. load checks its inputs, parses config.appId as
 * JSON, builds a handler from placement_id and adapterName, attaches a
 * MintegralInterstitialListener and starts the load. The listener creates the
 * MintegralInterstitialAd only once resources finish loading. It passes that same object to every
 * later callback, so any callback that comes earlier passes null.
 */
package com.galrifen.ad.mintegral.adapter.interstitial

import android.content.Context
import android.util.Log
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import org.json.JSONObject

class MintegralInterstitialLoader : AdAdapter {

    override fun load(context: Context?, config: AdAdapterConfig?, listener: AdAdapterListener?) {
        // A missing context, a missing config or an empty adapterName ends the load at once with
        // error code 3.
        if (context == null || config == null || config.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }

        // appId holds a JSON object with the placement id
        val json = config.appId
        // Only a string starting with "{" is parsed. Anything else, or a parse failure, gives
        // null, so no handler is created and the listener reports error code 3.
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

        // optString returns an empty string, not null, when the key is absent. So a parsed object
        // without placement_id still creates a handler.
        val properties = jsonObject?.optString("placement_id")?.let {
            // The non-null assertion relies on the adapterName check at the top of load.
            MBNewInterstitialHandler(it, config.adapterName!!)
        }
        if (properties == null) {
            listener?.onError(3, "no ad filled")
            return
        }
        properties?.apply {
            // The listener is attached before load, so the load callbacks can reach the mediation
            // listener.
            setInterstitialVideoListener(MintegralInterstitialListener(this, config, listener))
            load()
        }
    }

    class MintegralInterstitialListener(
        private val interstitialHandler: MBNewInterstitialHandler,
        private val config: AdAdapterConfig?,
        private val listener: AdAdapterListener?
    ) : NewInterstitialListener {
        /**
         * Null until onResourceLoadSuccess. Earlier show, close or click callbacks pass null to
         * the mediation listener.
         */
        private var interstitialAd: MintegralInterstitialAd? = null

        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

        /**
         * Success is reported only after resources load; onLoadCampaignSuccess is ignored. Each
         * call creates a new wrapper and reports it in a one-element list.
         */
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            interstitialAd = MintegralInterstitialAd(interstitialHandler, config?.extras)
            listener?.onAdsLoaded(listOf(interstitialAd))
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
            // Resource failures use code -1, while input problems in load use code 3.
            listener?.onError(-1, errorMsg)
        }

        override fun onAdShow(ids: MBridgeIds?) {
            // The SDK's show event is forwarded as the listener's onAdClicked.
            listener?.onAdClicked(interstitialAd)
        }

        override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
            listener?.onAdDismissed(interstitialAd, false)
        }

        override fun onShowFail(ids: MBridgeIds?, s: String?) {
            // A failed show is reported the same way as a close: onAdDismissed with false.
            listener?.onAdDismissed(interstitialAd, false)
        }

        override fun onVideoComplete(ids: MBridgeIds?) {}

        override fun onEndcardShow(ids: MBridgeIds?) {}

        override fun onAdClicked(ids: MBridgeIds?) {
            // The SDK's click event is forwarded as the listener's onAdLoaded.
            listener?.onAdLoaded(interstitialAd)
        }

        override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {}

    }
}
