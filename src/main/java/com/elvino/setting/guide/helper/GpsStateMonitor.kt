/*
 * Watches location-provider change broadcasts and republishes a flag through enabledState after a
 * one-second debounce. Each broadcast stores GuideFacade.instance.isLegacy() in the one shared
 * notifier and posts it again on the main looper, so a burst of broadcasts yields a single update
 * carrying the last value read. unregister() detaches the receiver, drops any pending update and
 * forces the flag to false.
 */
package com.elvino.setting.guide.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.elvino.common.CommonUtils
import com.elvino.common.SafeMutableLiveData
import com.elvino.setting.guide.controller.GuideFacade

internal class GpsStateMonitor {
    private var gpsReceiver: GpsStateReceiver? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val notifier = GpsStateNotifier()
    val enabledState = SafeMutableLiveData<Boolean>()

    fun register() {
        gpsReceiver = GpsStateReceiver()
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        CommonUtils.getApplication().registerReceiver(gpsReceiver, filter)
    }

    fun unregister() {
        gpsReceiver?.let {
            CommonUtils.getApplication().unregisterReceiver(it)
            gpsReceiver = null
        }
        // Cancelling before the assignment below keeps a pending post from overwriting false
        // moments later.
        mainHandler.removeCallbacks(notifier)
        enabledState.value = false
    }

    private inner class GpsStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            notifier.apply {
                enabled = GuideFacade.instance.isLegacy()
                mainHandler.apply {
                    removeCallbacks(notifier)
                    postDelayed(notifier, 1000)
                }
            }
        }
    }

    private inner class GpsStateNotifier : Runnable {
        var enabled = false

        override fun run() {
            enabledState.value = enabled
        }
    }
}
