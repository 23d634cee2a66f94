package com.galrifen.dl.model

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.didiglobal.booster.instrument.sharedpreferences.io.b

/**
 * Only the fields on NetworkMonitor change; the context passed here is used only by onLost.
 */
class NetworkChangeCallback(val context: Context) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        NetworkMonitor.networkType = b.getNetworkType(NetworkMonitor.context)
        // Any networkType other than "wifi" counts as not on Wi-Fi.
        NetworkMonitor.wifiConnected = NetworkMonitor.networkType == "wifi"
        NetworkMonitor.notifyConnected()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // State is cleared only when b.isNetworkAvailable(context) returns false; otherwise the values from
        // onAvailable stay.
        if (!b.isNetworkAvailable(context)) {
            NetworkMonitor.networkType = "not_net"
            NetworkMonitor.wifiConnected = false
            NetworkMonitor.notifyDisconnected()
        }
    }
}
