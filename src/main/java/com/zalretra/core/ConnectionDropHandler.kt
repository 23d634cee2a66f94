/*
 * Keeps a main-thread handler and a runnable that, when run, reports the
 * immediately-dropped-connection error to WifiConnectHelper.onConnectFailed, which publishes the
 * failure and notifies listeners.
 */
package com.zalretra.core

import android.os.Handler
import android.os.Looper
import com.zalretra.wifiConnect.WifiConnectError

internal object ConnectionDropHandler {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val dropRunnable = DroppedConnectionRunnable()




    fun onStartConnect() {
    }

    fun resetConnect() {
    }



    internal class DroppedConnectionRunnable : Runnable {
        override fun run() {
            WifiConnectHelper.onConnectFailed(WifiConnectError.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION)
        }
    }

}
