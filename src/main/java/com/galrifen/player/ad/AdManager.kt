package com.galrifen.player.ad

import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import com.galrifen.ad.mediator.publish.wapper.ResultCallback
import com.galrifen.ad.mediator.publish.wapper.RewardAdLoadListener
import com.galrifen.ad.mediator.publish.wapper.RewardAdManager
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.ActivityStack
import android.app.Activity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Reward and feed ads of the app's screens, handed on to the mediation's managers (wapper.RewardAdManager for rewards,
 * NativeAdManager for feeds).
 */
object AdManager {

    /** Placements that load their next ad once one is shown. */
    private val autoLoadIds = mutableSetOf<String>()

    /** Loads unless an ad is ready or loading; force loads a new one even when one is ready. */
    fun loadReward(placementId: String, params: AdExtras? = null, autoLoad: Boolean = false, force: Boolean = false) {
        if (autoLoad) autoLoadIds.add(placementId)
        val loader = RewardAdManager.loaders.getOrPut(placementId) {
            RewardAdManager.loaderProvider.createLoader(AppGlobals.context, placementId)
                ?.apply { setLoadListener(RewardAdLoadListener(placementId)) } ?: return
        }
        // the mediation's loaders load on setExtras (their loadAd does nothing)
        if (!loader.isLoading && (force || !loader.isReady)) loader.setExtras(params)
    }

    fun isRewardLoaded(placementId: String): Boolean = RewardAdManager.loaders[placementId]?.isReady == true

    fun getRewardAd(placementId: String): SplashAdObject? =
        RewardAdManager.loaders[placementId]?.takeIf { it.isReady }?.ad as? SplashAdObject

    /** Resumes with the load's outcome; true at once when an ad is ready and force is off. */
    suspend fun awaitRewardLoad(placementId: String, force: Boolean): Boolean {
        if (!force && isRewardLoaded(placementId)) return true
        return suspendCancellableCoroutine { cont ->
            RewardAdManager.loadCallbacks[placementId] = ResultCallback { if (cont.isActive) cont.resume(it) }
            cont.invokeOnCancellation { RewardAdManager.loadCallbacks.remove(placementId) }
            loadReward(placementId, force = force)
            if (RewardAdManager.loaders[placementId] == null) {
                RewardAdManager.loadCallbacks.remove(placementId)
                cont.resume(false)
            }
        }
    }

    suspend fun loadRewardWithTimeout(placementId: String): SplashAdObject? =
        if (awaitRewardLoad(placementId, false)) getRewardAd(placementId) else null

    /** Shows on the top activity; onResult gets whether the reward was earned (false when nothing shows). */
    fun showRewardAd(ad: SplashAdObject, onResult: (Boolean) -> Unit) {
        val activity = ActivityStack.getInstance().getTopActivity() ?: return onResult(false)
        ad.showWithCallback(activity, onResult)
    }

    fun tryShowReward(placementId: String, onResult: (Boolean) -> Unit) {
        getRewardAd(placementId)?.let { showRewardAd(it, onResult) } ?: onResult(false)
    }

    /** Returns whether an ad showed; onDone gets whether the reward was earned. */
    suspend fun showRewardWaitLoad(placementId: String, waitLoad: Boolean, autoLoad: Boolean, onDone: (Boolean) -> Unit): Boolean {
        val ad = (if (waitLoad) loadRewardWithTimeout(placementId) else getRewardAd(placementId)) ?: return false
        showRewardAd(ad, onDone)
        if (autoLoad || placementId in autoLoadIds) loadReward(placementId)
        return true
    }

    /** Waits for the ad and shows it on activity; onReward runs when the reward is earned (RewardAdLoadListener). */
    suspend fun prepareReward(activity: Activity, placementId: String, from: String, onReward: () -> Unit) {
        val ad = loadRewardWithTimeout(placementId)
        c.logInfo("AdManager", "prepareReward -> $placementId from $from, ad: ${ad != null}")
        ad ?: return
        RewardAdManager.completeCallbacks[placementId] = Runnable { onReward() }
        ad.showSplash(activity)
    }

    /** A feed ad from the placement group (BannerPlacementHelper's), each placement not ready requested. */
    fun takeAdIfIdle(group: String): AdInfo? = BannerPlacementHelper.getFirstAvailableAd(group)
}
