/*
 * Keeps NetworkMonitor current from system network callbacks: each new network refreshes the
 * stored type and notifies listeners as connected, and a lost network triggers a disconnect only
 * when nothing is active.
 */
package com.valvatec.base.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.didiglobal.booster.instrument.sharedpreferences.io.NetworkUtil

class NetworkChangeCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        NetworkMonitor.networkType = NetworkUtil.getNetworkType(context)
        val isWifi = NetworkMonitor.networkType == "wifi"
        NetworkMonitor.notifyConnected()
    }


    override fun onLost(network: Network) {
        super.onLost(network)
        // Another network may still be active after one is lost, so the disconnect is reported
        // only when none remains.
        if (!NetworkMonitor.isNetworkConnected(context)) {
            NetworkMonitor.networkType = "not_net"
            NetworkMonitor.notifyDisconnected()
        }
    }

}
