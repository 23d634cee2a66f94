/*
 * Replays ad work that was queued before ads were enabled, once the thread's message queue goes
 * idle. Pending native-ad loads from NativeAdManager are requested again. Each AdGate request is
 * then settled: premium users get false and ready ads get true. When an ad is not ready, it is
 * prepared through the wrapper if AdTask.adEnabled is set; otherwise it is kept for later. Finally
 * it requests each AdUtils pending ad from RemoteConfig, installs split code into the current
 * activity and registers AdTask's connectivity receiver.
 */
package com.galrifen.player.common.init

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.MessageQueue
import com.google.android.play.core.splitcompat.SplitCompat
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager as AdWrapperManager
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ad.AdGate
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.utils.AdUtils

object AdIdleHandler : MessageQueue.IdleHandler {

    override fun queueIdle(): Boolean {
        for (adKey in NativeAdManager.pendingLoads.keys) {
            val pair = NativeAdManager.pendingLoads[adKey]
            if (pair != null) {
                NativeAdManager.requestAd(adKey, pair.first, pair.second, pair.third)
            }
        }
        // Cleared after the replay so the same loads are not requested again on a later idle pass.
        NativeAdManager.pendingLoads.clear()
        // Keys whose requests must survive this pass; every other AdGate entry is dropped by
        // retainAll below.
        val requeued = mutableSetOf<Any?>()
        for (adKey in AdGate.pendingRequests.keys) {
            val pair = AdGate.pendingRequests[adKey]
            if (pair != null) {
                val extras = pair.first
                val booleanValue = pair.second
                val callback = pair.third
                if (BillingManager.isPremium()) {
                    callback?.invoke(false)
                    continue
                }
                if (!AdWrapperManager.isReady(adKey)) {
                    if (AdTask.adEnabled) {
                        AdWrapperManager.prepare(adKey, extras, AdGate.GateCallbackAdapter(callback))
                    } else {
                        // Puts the same triple back under the same key, so the entry is unchanged
                        // and only its key is recorded for keeping.
                        AdGate.pendingRequests[adKey] = Triple(extras, booleanValue, callback)
                        requeued.add(adKey)
                    }
                    continue
                }
                callback?.invoke(true)
            }
        }
        // Drops requests that were answered or handed to prepare, keeping only those requeued
        // because ads were disabled.
        AdGate.pendingRequests.keys.retainAll { it in requeued }
        // Unlike the two maps above, pendingParams is not cleared here, so its entries are
        // requested again on every run.
        for (adKey in AdUtils.pendingParams.keys) {
            val annotationParams = AdUtils.pendingParams[adKey]
            // A null params entry requests the ad without extras.
            if (annotationParams != null) {
                RemoteConfig.requestAd(adKey, annotationParams, false)
            } else {
                RemoteConfig.requestAd(adKey, null, false)
            }
        }
        val activity = ActivityStack.getInstance().currentActivity
        if (activity != null) {
            SplitCompat.installActivity(activity)
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        CommonEnv.getContext().registerReceiver(AdTask.connectivityReceiver, filter)
        // Returning false removes this handler after one pass, so each addIdleHandler call leads
        // to one receiver registration.
        return false
    }

}
