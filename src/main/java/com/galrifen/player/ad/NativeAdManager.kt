/*
 * Serves native ads from the mediator's NativeAdManager, gated by a remote switch and premium
 * status, and counts how often users close them. getAdInfo tries the requested placement, then
 * each placement of a configured fill order, and each attempt may request a refill. requestAd asks
 * the mediator to prepare an id, or parks the request in pendingLoads while AdTask.adEnabled is
 * false. onNativeAdClosed keeps a per-day close count in AudioPreferences and may open a
 * VipGuideDialog.
 */
package com.galrifen.player.ad

import android.app.Activity
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.wapper.ResultCallback
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.init.AdTask
import com.galrifen.player.common.init.isSameDayOfMillis
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.dialog.VipGuideDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.saveCurrentTime
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

object NativeAdManager {

    /**
     * Keyed by placement id, so a later parked request for the same id replaces the earlier one. A
     * parked request's callback is not called at parking time.
     */
    val pendingLoads = mutableMapOf<String, Triple<AdExtras?, Boolean, ((Boolean) -> Unit)?>>()

    private val nativeFillOrder by lazy {
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        val nativeOrder = RemoteConfig.getSection("ad_placement_control", "ad_default_fillorder")
            .getString("native_order", "defalut_native,video_switch_native,feed_native,download_native")
        if (nativeOrder.isNotEmpty()) nativeOrder.split(",").map { it.trim() } else emptyList()
    }

    /**
     * Read only once, so a premium purchase or config change later in the process does not alter
     * it.
     */
    private val showNativeEnabled by lazy {
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        RemoteConfig.getSection("buss", "ad")
            .getInt("show_native_control_new", 1) > 0 && !BillingManager.isPremium()
    }

    /**
     * Returns the first ad found, labelled "origin" when it came from placementId, otherwise
     * labelled with the fill-order id that supplied it. With reload set, each placement tried gets
     * a new request, so one call can request several ids.
     */
    fun getAdInfo(placementId: String, reload: Boolean): AdInfo? {
        c.logDebug("NativeAd", "getAdInfo -> $placementId")
        getCachedAd(placementId, reload)?.let {
            c.logDebug("NativeAd", "getAdInfo -> origin")
            return AdInfo(it, "origin")
        }
        nativeFillOrder.forEach {
            getCachedAd(it, reload)?.let { nativeAd ->
                c.logDebug("NativeAd", "getAdInfoWith -> $it")
                return AdInfo(nativeAd, it)
            }
        }
        return null
    }

    fun getCachedAd(placementId: String, reload: Boolean): AdObject? {
        if (!isEnabled()) return null
        val nativeAd = com.galrifen.ad.mediator.publish.wapper.NativeAdManager.show(placementId)
        if (reload) requestAd(placementId)
        return nativeAd
    }

    fun isEnabled() = showNativeEnabled

    fun isAdReady(placementId: String): Boolean {
        if (!isEnabled()) return false
        return com.galrifen.ad.mediator.publish.wapper.NativeAdManager.isReady(placementId)
    }

    @JvmStatic
    fun requestAd(
        id: String,
        adExtras: AdExtras? = null,
        reload: Boolean = false,
        callback: ((success: Boolean) -> Unit)? = null
    ) {
        // The callback runs right away in every case except two: when the mediator's prepare is
        // started, or when the request is parked. reload is only kept in pendingLoads.
        if (!showNativeEnabled) {
            callback?.invoke(false)
            return
        }
        if (!com.galrifen.ad.mediator.publish.wapper.NativeAdManager.isReady(id)) {
            if (AdTask.adEnabled) {
                com.galrifen.ad.mediator.publish.wapper.NativeAdManager.prepare(
                    id,
                    adExtras,
                    object : ResultCallback {
                        override fun onResult(success: Boolean) {
                            callback?.invoke(success)
                        }
                    })
            } else {
                pendingLoads[id] = Triple(adExtras, reload, callback)
            }
        } else {
            callback?.invoke(true)
        }
    }

    fun onNativeAdClosed(activity: Activity) {
        // Counts closes within the same day, and a close on a new day restarts the count at 1. The
        // previous close time is read before saveCurrentTime replaces it, so the check compares
        // against the last close.
        val closeCount = if (AudioPreferences.getLong2("last_close_native_time")
                .isSameDayOfMillis()
        ) AudioPreferences.getInt2("close_native_count", 0) + 1 else 1
        AudioPreferences.putInt2("close_native_count", closeCount)
        saveCurrentTime("last_close_native_time")

        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        val openDialogCondition = RemoteConfig.getSection("buss", "ad")
            .getInt("remove_ad_dialog_condition", 3)
        // The dialog shows on the first close and then every Nth. With the default 3, that is
        // closes 1, 4, 7 and so on. A configured 0 shows no dialog.
        if (openDialogCondition != 0 && (closeCount - 1) % openDialogCondition == 0) {
            VipGuideDialog(
                activity,
                R.string.a52,
                R.string.a53,
                "remove_ad_dialog",
                "vip"
            ).show()
            EventTracker.getInstance().logEventPairs("native_close_dialog_imp")
        }
    }
}
