/*
 * Keeps shared network state: a type string, a Wi-Fi flag and listeners. NetworkChangeReceiver and
 * isWifiConnected write the state. context must be set before isConnected or isWifiConnected is
 * called, or they throw. Listeners are called on the caller's thread in insertion order.
 */
package com.galrifen.dl.model

import android.content.Context
import com.didiglobal.booster.instrument.sharedpreferences.io.b

object NetworkMonitor {

    var networkType: String = ""
    var wifiConnected = false
    val listeners = arrayListOf<NetworkListener>()
    var context: Context? = null

    /**
     * Reads only the cached type and never queries the system.
     */
    fun isConnected(): Boolean {
        if (context == null) {
            throw IllegalStateException("please call init method first!!")
        }
        return networkType != "not_net"
    }

    /**
     * Refreshes the cached state only when b.isNetworkAvailable returns true. Otherwise it returns
     * the last stored flag.
     */
    fun isWifiConnected(): Boolean {
        if (b.isNetworkAvailable(context)) {
            networkType = b.getNetworkType(context)
            wifiConnected = networkType == "wifi"
        }
        if (context == null) {
            throw IllegalStateException("please call init method first!!")
        }
        return wifiConnected
    }


    interface NetworkListener {
        fun onNetworkChanged(networkType: String)
        fun onDisconnected()
    }

    fun notifyConnected() {
        listeners.forEach { it.onNetworkChanged(networkType) }
    }

    fun notifyDisconnected() {
        listeners.forEach { it.onDisconnected() }
    }
}
