/*
 * Starts a Vungle load for the placement named by the config's adapterName, with a load callback
 * that passes results to the listener. The load is refused with an error when the context or name
 * is missing, when the SDK is not initialized, or when Vungle already reports the placement as
 * playable.
 */
package com.galrifen.ad.vungle.adapter.mrec

import android.content.Context
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.vungle.warren.Vungle

class VungleMrecAdapterFactory : AdAdapter {
    override fun load(context: Context?, config: AdAdapterConfig?, listener: AdAdapter.AdAdapterListener?) {
        val unitId = config?.adapterName
        if (context == null || unitId.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }
        if (!Vungle.isInitialized()) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        if (Vungle.canPlayAd(unitId)) {
            listener?.onError(1, "only one ad at same time")
            return
        }

        Vungle.loadAd(unitId, VungleMrecLoadCallback(unitId, config, listener))
    }
}
