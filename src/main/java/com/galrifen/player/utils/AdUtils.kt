/*
 * Routes ad placements through RemoteConfig and skips the work for premium or subscribed users.
 * While AdTask.adEnabled is off, load requests are kept in pendingParams by placement id. Once it
 * is on, they go straight to RemoteConfig.requestAd. showAd resolves an ad and shows it on the top
 * activity, then preloads the in-video exit interstitial and records whether the ad appeared.
 */
package com.galrifen.player.utils

import com.didiglobal.booster.instrument.c
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdLoaderProvider
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ad.InterstitialOptHelper
import com.galrifen.player.common.init.AdTask
import com.galrifen.player.manager.BillingManager

object AdUtils {
    @JvmStatic val instance get() = this

    /**
     * Placement ids requested before ads were enabled, with their extras. A null value means the
     * request had no extras, and a repeated id overwrites the earlier entry.
     */
    val pendingParams = mutableMapOf<String, AdExtras?>()

    /**
     * Built on first access by PublisherProvider, using Kotlin's default synchronized lazy mode.
     */
    val publisher: AdLoaderProvider by lazy(PublisherProvider.instance)

    fun showAdIfNotPremium(placementId: String, isPremium: () -> Boolean = { false }): Boolean {
        return if (!BillingManager.isPremium()) {
            showAd(placementId, false)
        } else {
            false
        }
    }

    fun loadAd(placementId: String) {
        if (!BillingManager.isPremium()) {
            clearAd(placementId, false)
        }
    }

    /**
     * Requests a load with no extras. While ads are disabled it is queued with null extras;
     * otherwise it goes to RemoteConfig with the given autoLoad flag.
     */
    fun clearAd(placementId: String, autoLoad: Boolean = false) {
        if (!AdTask.adEnabled) {
            pendingParams[placementId] = null
        } else {
            RemoteConfig.requestAd(placementId, null, autoLoad)
        }
    }

    fun showAd(placementId: String, async: Boolean = false): Boolean {
        // Subscribers get no ad, no follow-up preload and no recorded outcome; the result is
        // false.
        if (BillingManager.instance.hasSubscription()) return false
        // Falls back to the application context when no activity is on the stack.
        val context = ActivityStack.getInstance().getTopActivity() ?: CommonEnv.getContext()
        val result: Pair<AdObject?, String?> =
            RemoteConfig.instance.resolveAd(placementId, async)
        val isAdShow = RemoteConfig.instance.showResolvedAd(
            result.first,
            placementId,
            context,
            async,
            result.second
        )
        // After any placement other than the outvideo one, non-premium users get the invideo exit
        // interstitial requested again. If ads are not yet enabled, it is queued with null extras
        // instead.
        if (placementId != "outvideo_exit_interstitial") {
            if (!BillingManager.isPremium()) {
                if (!AdTask.adEnabled) {
                    pendingParams["invideo_exit_interstitial"] = null
                } else {
                    RemoteConfig.requestAd("invideo_exit_interstitial", null, false)
                }
            }
        }
        // The outcome is recorded whether or not the ad appeared.
        InterstitialOptHelper.recordInterstitial(isAdShow)

        return isAdShow
    }

    fun isAdReady(placementId: String): Boolean {
        return RemoteConfig.isReady(placementId, true)
    }

    fun prepareWithParams(placementId: String, params: AdExtras?) {
        c.logInfo("AdUtils", "prepareWithParams -> id: $placementId, params: ${params?.values}")
        if (!BillingManager.isPremium()) {
            // An empty id is dropped before any queuing or request.
            if (placementId.isEmpty()) return
            if (!AdTask.adEnabled) {
                pendingParams[placementId] = params
            } else {
                RemoteConfig.requestAd(placementId, params, false)
            }
        }
    }
}
