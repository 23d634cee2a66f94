/*
 * Turns Vungle load results into adapter listener calls. A successful load wraps the placement and
 * the config's extras in one new VungleMrecAd and delivers it as a single-item list. Errors pass
 * through, with code 3 and a no-fill message used when no exception is given.
 */
package com.galrifen.ad.vungle.adapter.mrec

import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

class VungleMrecLoadCallback(
    private val placementId: String,
    private val adapterConfig: AdAdapterConfig?,
    private val listener: AdAdapter.AdAdapterListener?
) :
    LoadAdCallback {
    override fun onAdLoad(placementReferenceId: String) {
        val ad = VungleMrecAd(placementId, adapterConfig?.extras, listener)
        listener?.onAdsLoaded(listOf(ad))
    }

    override fun onError(placementReferenceId: String, exception: VungleException?) {
        listener?.onError(
            exception?.exceptionCode ?: 3,
            exception?.message ?: "no ad filled"
        )
    }
}
