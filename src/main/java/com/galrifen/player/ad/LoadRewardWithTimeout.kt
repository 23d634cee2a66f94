package com.galrifen.player.ad

import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import kotlinx.coroutines.CoroutineScope

/** Waits for the reward ad of [placementId] (a new load when [force]); null when none loads. */
class LoadRewardWithTimeout(
    private val placementId: String,
    private val force: Boolean
) : suspend (CoroutineScope) -> SplashAdObject? {
    override suspend fun invoke(scope: CoroutineScope): SplashAdObject? =
        if (AdManager.awaitRewardLoad(placementId, force)) AdManager.getRewardAd(placementId) else null
}
