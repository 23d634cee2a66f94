/*
 * Watches Wi-Fi and connectivity broadcasts and republishes a flag through enabledState after a
 * one-second debounce. All three registered actions are handled alike:
 * GuideFacade.instance.isAvailable() is stored in the one shared notifier, which is posted again
 * on the main looper, so only the value read at the last broadcast of a burst is delivered.
 * unregister() detaches the receiver, drops any pending delivery and sets the flag to false.
 */
package com.elvino.setting.guide.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.elvino.common.CommonUtils
import com.elvino.common.SafeMutableLiveData
import com.elvino.setting.guide.controller.GuideFacade

internal class WifiStateMonitor {
    private var wifiReceiver: WifiStateReceiver2? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val notifier = WifiStateNotifier()
    val enabledState = SafeMutableLiveData<Boolean>()

    fun register() {
        wifiReceiver = WifiStateReceiver2()
        val filter = IntentFilter().apply {
            addAction("android.net.wifi.STATE_CHANGE")
            addAction("android.net.wifi.WIFI_STATE_CHANGED")
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }
        CommonUtils.getApplication().registerReceiver(wifiReceiver, filter)
    }

    fun unregister() {
        wifiReceiver?.let {
            CommonUtils.getApplication().unregisterReceiver(it)
            wifiReceiver = null
        }
        mainHandler.removeCallbacks(notifier)
        enabledState.value = false
    }

    private inner class WifiStateReceiver2 : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            notifier.apply {
                enabled = GuideFacade.instance.isAvailable()
                mainHandler.apply {
                    // Example: a broadcast 900 ms after the previous one cancels that pending
                    // post, so delivery happens 1000 ms after this one.
                    removeCallbacks(notifier)
                    postDelayed(notifier, 1000)
                }
            }
        }
    }

    private inner class WifiStateNotifier : Runnable {
        var enabled = false

        override fun run() {
            enabledState.setValue(enabled)
        }

    }
}
