package com.galrifen.ad.remote.config.publish

import android.app.Activity
import android.content.Context
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.MediationAdLoader
import com.galrifen.ad.mediator.publish.AdLoaderProvider
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import com.galrifen.ad.mediator.publish.adobject.RewardAdObject
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import com.galrifen.ad.remote.config.analytics.InterstitialAnalytics
import com.galrifen.ad.remote.config.model.RemoteAdConfig
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.ActivityStack

/**
 * The app's full-screen ad placements by id: each placement's loader (from the mediation's AdLoaderProvider) reports
 * to its InterstitialLoadListener; loading, readiness and showing go through here.
 */
object RemoteConfig {
    @JvmStatic val instance get() = this

    /** Told of every finished load: the placement id and whether an ad was filled. */
    var adFillListener: ((String, Boolean) -> Unit)? = null

    class PlacementConfig(val adLoader: MediationAdLoader?)

    private val adConfigs = HashMap<String, RemoteAdConfig>()

    /** One entry per placement that has a loader. */
    val configs: Map<String, PlacementConfig> get() = adConfigs.mapValues { PlacementConfig(it.value.config) }

    /** Why the last load of a placement failed. */
    val failStatuses = HashMap<String, String>()
    /** Told once of the end of the running load of a placement. */
    val loadCallbacks = HashMap<String, (Boolean) -> Unit>()
    /** Told of each click on the placement's shown ad, with the clicks so far. */
    val clickListeners = HashMap<String, (Int) -> Unit>()
    /** Told once when the placement's shown ad closes. */
    val closeCallbacks = HashMap<String, () -> Unit>()
    private val showCallbacks = HashMap<String, () -> Unit>()

    private val loaderProvider: AdLoaderProvider
        get() = com.didiglobal.booster.instrument.c.r0(AdLoaderProvider::class.java)

    fun isPlacementOpen(placementId: String): Boolean = loaderProvider.isSupported(placementId)

    /** Loads unless the placement's ad is ready or loading; a placement without a loader ends its load as not filled. */
    fun requestAd(placementId: String, extras: AdExtras?, async: Boolean) {
        val adConfig = adConfigs[placementId] ?: run {
            val loader = loaderProvider.createLoader(AppGlobals.context, placementId)
                ?: return onLoadResult(placementId, false)
            RemoteAdConfig().also {
                it.config = loader
                loader.setLoadListener(InterstitialLoadListener(placementId, it))
                adConfigs[placementId] = it
            }
        }
        val loader = adConfig.config
        if (loader.isLoading || loader.isReady) return
        adConfig.startTime = System.currentTimeMillis()
        adConfig.enabled = true
        InterstitialAnalytics.reportPrepare("start", placementId)
        // the mediation's loaders load on setExtras
        loader.setExtras(extras)
    }

    fun loadAd(placementId: String, extras: AdExtras?, async: Boolean) = requestAd(placementId, extras, async)

    fun onLoadResult(placementId: String, filled: Boolean) {
        adFillListener?.invoke(placementId, filled)
        loadCallbacks.remove(placementId)?.invoke(filled)
    }

    fun isReady(placementId: String, check: Boolean = true): Boolean = adConfigs[placementId]?.config?.isReady == true

    fun hasAd(placementId: String, check: Boolean): Boolean = isReady(placementId, check)

    /** Takes the placement's loaded ad (null when none) with its state: "ready", or why there is none. */
    fun resolveAd(placementId: String, async: Boolean): Pair<AdObject?, String?> {
        val loader = adConfigs[placementId]?.config
        val ad = loader?.ad
        val state = when {
            ad != null -> "ready"
            loader?.isLoading == true -> "loading"
            else -> failStatuses[placementId] ?: "no_load"
        }
        return Pair(ad, state)
    }

    /** Runs once when the placement's next ad shows. */
    fun setShowCallback(placementId: String, callback: () -> Unit) {
        showCallbacks[placementId] = callback
    }

    /** Shows a full-screen ad on the given activity (else the top one); false when there is no ad or nowhere to show it. */
    fun showResolvedAd(adInfo: AdObject?, placement: String, context: Context, async: Boolean = false, adResult: String?): Boolean {
        val activity = context as? Activity ?: ActivityStack.getInstance().getTopActivity()
        if (adInfo == null || activity == null) {
            InterstitialAnalytics.reportShow("fail", placement, adResult, null)
            return false
        }
        when (adInfo) {
            is SplashAdObject -> adInfo.showWithCallback(activity) {}
            is RewardAdObject -> adInfo.showRewardVideo(activity, null)
            is InterstitialAdObject -> adInfo.showAd(activity)
            else -> {
                InterstitialAnalytics.reportShow("fail", placement, "not_full_screen", adInfo.format)
                return false
            }
        }
        showCallbacks.remove(placement)?.invoke()
        InterstitialAnalytics.reportShow("suc", placement, adResult, adInfo.networkName)
        return true
    }
}
