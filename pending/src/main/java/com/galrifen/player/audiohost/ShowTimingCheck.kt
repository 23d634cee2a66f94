package com.galrifen.player.audiohost

import com.didiglobal.booster.instrument.c
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.utils.ResumeCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ShowTimingCheck(private val adImpl: PlayerAdImpl) {

    suspend fun run() {
        c.logVerbose("PlayerAdImpl", "checkShouldShowTiming -> totalTime: ${adImpl.showCount}")
        // The check goes ahead only when showCount - firstShowDelay is a multiple of intervalTime.
        // For example, with delay 3 and interval 5 it proceeds at counts 3, 8 and 13.
        if ((adImpl.showCount - adImpl.firstShowDelay) % adImpl.intervalTime != 0) return
        val pid = adImpl.getPlacementId()
        val source = PlayerAdImpl.currentSource
        // This suspends until an ad is ready. It gives false for premium users or a closed
        // placement, true if an ad is already loaded, and otherwise waits for the load callback.
        val success = suspendCancellableCoroutine<Boolean> { cont ->
            if (!BillingManager.isPremium() && RemoteConfig.isPlacementOpen(pid)) {
                if (!RemoteConfig.hasAd(pid, true)) {
                    // The registered callback resumes the coroutine once loading is done
                    RemoteConfig.loadCallbacks[pid] = ResumeCallback(cont)
                    RemoteConfig.loadAd(pid, source?.adParams, false)
                } else {
                    cont.resume(true)
                }
            } else  cont.resume(false)
        }
        c.logInfo("PlayerAdImpl", "checkoutPrepareFinish -> success: $success")
        // The countdown reaches the listener only when an ad is ready.
        if (success) {
            adImpl.timingListener?.invoke(adImpl.countdownSeconds)
        }
    }
}
