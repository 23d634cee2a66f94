package com.galrifen.player.ad

import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager
import com.galrifen.ad.mediator.publish.wapper.ResultCallback
import com.galrifen.player.common.init.AdTask
import com.galrifen.player.manager.BillingManager

/**
 * Loads of gated placements (banners): while ads are off (AdTask.adEnabled) a request waits in pendingRequests by placement
 * id, with its extras, reload flag and callback, until AdIdleHandler hands it on. Premium users get false.
 */
object AdGate {

    val pendingRequests = mutableMapOf<String, Triple<AdExtras?, Boolean, ((Boolean) -> Unit)?>>()

    /** Hands a load result on to the requester's callback. */
    class GateCallbackAdapter(private val callback: ((Boolean) -> Unit)?) : ResultCallback {
        override fun onResult(isSuccess: Boolean) {
            callback?.invoke(isSuccess)
        }
    }

    fun isAdReady(id: String): Boolean = NativeAdManager.isReady(id)

    fun requestAd(id: String, adExtras: AdExtras? = null, reload: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        if (BillingManager.isPremium()) {
            callback?.invoke(false)
        } else if (NativeAdManager.isReady(id)) {
            callback?.invoke(true)
        } else if (AdTask.adEnabled) {
            NativeAdManager.prepare(id, adExtras, GateCallbackAdapter(callback))
        } else {
            pendingRequests[id] = Triple(adExtras, reload, callback)
        }
    }
}
