package com.galrifen.ad.remote.config.publish

import android.app.Activity
import android.content.Context
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdLoader2
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import com.galrifen.ad.mediator.publish.adobject.RewardAdObject
import com.galrifen.ad.mediator.publish.wapper.AdShownListener
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager
import com.galrifen.ad.mediator.publish.wapper.ResultCallback

/**
 * The app's ad placements by id: loading, readiness and showing, over the mediation's loaders (wapper.NativeAdManager).
 */
object RemoteConfig {
    @JvmStatic val instance get() = this

    /** Told of every finished load: the placement id and whether an ad was filled. */
    var adFillListener: ((String, Boolean) -> Unit)? = null

    class PlacementConfig(val adLoader: AdLoader2?)

    /** One entry per placement that has a loader. */
    val configs: Map<String, PlacementConfig> get() = NativeAdManager.loaders.mapValues { PlacementConfig(it.value) }

    fun requestAd(placementId: String, extras: AdExtras?, async: Boolean) {
        NativeAdManager.prepare(placementId, extras, ResultCallback { adFillListener?.invoke(placementId, it) })
    }

    fun isReady(placementId: String, check: Boolean = true): Boolean = NativeAdManager.isReady(placementId)

    /** Takes the placement's loaded ad (null when none) with the placement it came from. */
    fun resolveAd(placementId: String, async: Boolean): Pair<AdObject?, String?> =
        Pair(NativeAdManager.show(placementId), placementId)

    fun setShowCallback(placementId: String, callback: () -> Unit) {
        NativeAdManager.showCallbacks[placementId] = AdShownListener { callback() }
    }

    /** Shows a full-screen ad; false when there is none or it can't be shown from this context. */
    fun showResolvedAd(adInfo: AdObject?, placement: String, context: Context, async: Boolean = false, adResult: String?): Boolean =
        when {
            adInfo is InterstitialAdObject -> { adInfo.showAd(context); true }
            adInfo is RewardAdObject && context is Activity -> { adInfo.showRewardVideo(context, null); true }
            else -> false
        }
}
