/*
 * Holds process-wide soft-AP state. ApStateReceiver stores the latest wifi_state extra and
 * schedules ApStateNotifier on the main looper, which passes that value to each ProgressListener.
 * Broadcasts arriving within delayMillis collapse into one notification carrying the last state.
 */
package com.elvino.hotspot.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.elvino.hotspot.listener.ProgressListener

object ApStateMonitor {

    var apState = 0
    var delayMillis = 2000L
    val listeners = ArrayList<ProgressListener>()
    var receiver: ApStateReceiver? = null
    val notifier = ApStateNotifier()
    val mainHandler = Handler(Looper.getMainLooper())
    class ApStateNotifier : Runnable {
        override fun run() {
            for (listener in listeners) {
                listener.onProgress(apState)
            }
        }
    }

    class ApStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null
                || intent.action != "android.net.wifi.WIFI_AP_STATE_CHANGED") {
                return
            }
            // A missing extra yields 0.
            apState = intent.getIntExtra(
                "wifi_state", 0)
            // Removing before reposting debounces: with delayMillis 2000, broadcasts at 0 ms and
            // 500 ms give one notification at 2500 ms.
            mainHandler.removeCallbacks(notifier)
            // 延迟一段时间再通知监听者
            mainHandler.postDelayed(notifier, delayMillis)
        }
    }

}
