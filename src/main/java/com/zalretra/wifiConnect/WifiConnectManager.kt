package com.zalretra.wifiConnect

import android.net.ConnectivityManager
import android.os.Build

/**
 * Holds the Android 10+ network request so that a disconnect can unbind the process from it and
 * release it.
 */
class WifiConnectManager private constructor() {
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null

    fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback, manager: ConnectivityManager) {
        networkCallback = callback
        connectivityManager = manager
    }

    fun unbindNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager?.bindProcessToNetwork(null)
        }
    }

    fun releaseNetwork() {
        val callback = networkCallback ?: return
        try {
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            // already released
        }
        networkCallback = null
    }

    companion object {
        private val instance = WifiConnectManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
