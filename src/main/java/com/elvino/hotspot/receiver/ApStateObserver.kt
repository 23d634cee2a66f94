/*
 * Exposes the soft-AP state from ApStateMonitor as LiveData. Construction adds a listener to the
 * shared monitor, and register() installs one app-wide receiver for WIFI_AP_STATE_CHANGED.
 * unregister() removes that receiver and drops any queued notification. The receiver lives in the
 * monitor, so one instance's unregister stops updates for every observer.
 */
package com.elvino.hotspot.receiver

import android.content.IntentFilter
import com.elvino.common.CommonUtils
import com.elvino.common.SafeMutableLiveData
import com.elvino.hotspot.helper.ApStateMonitor
import com.elvino.hotspot.listener.ProgressListener

class ApStateObserver : HotspotReceiver {

    private val apStateListener = object : ProgressListener {
        override fun onProgress(progress: Int) {
            // setValue fits here because ApStateMonitor runs its notifier through a main-looper
            // handler.
            apStateLiveData.setValue(progress)
        }
    }

    val apStateLiveData = SafeMutableLiveData<Int>()

    init {
        if (!ApStateMonitor.listeners.contains(apStateListener)) {
            ApStateMonitor.listeners.add(apStateListener)
        }
    }

    override fun getWifiState(): SafeMutableLiveData<Int> {
        return apStateLiveData
    }

    override fun register() {
        // The null check keeps a second register() from adding a duplicate receiver.
        if (ApStateMonitor.receiver == null) {
            ApStateMonitor.receiver = ApStateMonitor.ApStateReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            CommonUtils.getApplication().registerReceiver(
                ApStateMonitor.receiver, intentFilter)
        }
    }

    override fun unregister() {
        ApStateMonitor.receiver?.let {
            CommonUtils.getApplication().unregisterReceiver(it)
            ApStateMonitor.receiver = null
            // Cancels a queued notifier, so a state captured before unregistering is not delivered
            // afterwards.
            ApStateMonitor.mainHandler.removeCallbacks(ApStateMonitor.notifier)
        }
    }

}
