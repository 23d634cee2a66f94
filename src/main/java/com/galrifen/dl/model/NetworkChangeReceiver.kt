/*
 * A broadcast receiver that rewrites NetworkMonitor's shared state on each broadcast and then
 * notifies its listeners. It branches on b.isNetworkAvailable, and it reads the type with
 * NetworkMonitor.context rather than the receiver's context.
 */
package com.galrifen.dl.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.didiglobal.booster.instrument.sharedpreferences.io.b

class NetworkChangeReceiver : BroadcastReceiver() {
    //网络变化的回调，在网络发生变化的时候被调用
    override fun onReceive(context: Context?, intent: Intent?) {
        if (b.isNetworkAvailable(context)) {
            NetworkMonitor.networkType = b.getNetworkType(NetworkMonitor.context)
            NetworkMonitor.wifiConnected = NetworkMonitor.networkType == "wifi"
            NetworkMonitor.notifyConnected()
        } else {
            // "not_net" is the value NetworkMonitor.isConnected treats as disconnected.
            NetworkMonitor.networkType = "not_net"
            NetworkMonitor.wifiConnected = false
            NetworkMonitor.notifyDisconnected()
        }
    }
}
