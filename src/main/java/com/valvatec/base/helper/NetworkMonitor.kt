/*
 * Holds the shared network state and listener list that the broadcast receiver and
 * NetworkChangeCallback both update. Each source first writes networkType, then calls
 * notifyConnected or notifyDisconnected. Those calls deliver to every registered listener on the
 * main thread: directly if the caller is already on it, otherwise through a coroutine on the main
 * dispatcher.
 */
package com.valvatec.base.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.didiglobal.booster.instrument.sharedpreferences.io.NetworkUtil
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetworkMonitor {

    val listeners = arrayListOf<NetworkListener>()
    var receiver: BroadcastReceiver? = null
    var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Starts empty and is overwritten with the value from NetworkUtil.getNetworkType, or with
     * "not_net" on disconnect.
     */
    var networkType = ""
    val initCount = AtomicInteger(0)
    private val scope = CoroutineScope(Dispatchers.Main)


    /**
     * activeNetworkInfo is null when there is no default network, which yields false here.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    /**
     * On the background path, the coroutine reads networkType when it runs rather than when it was
     * scheduled.
     */
    fun notifyConnected() {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            synchronized(listeners) {
                listeners.forEach { it.onNetworkTypeChanged(networkType) }
            }
        } else {
            scope.launch {
                synchronized(listeners) {
                    listeners.forEach { it.onNetworkTypeChanged(networkType) }
                }
            }
        }
    }

    fun notifyDisconnected() {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            synchronized(listeners) {
                listeners.forEach { it.onDisconnected() }
            }
        } else {
            scope.launch {
                synchronized(listeners) {
                    listeners.forEach { it.onDisconnected() }
                }
            }
        }
    }

    /**
     * Connectivity is checked with the context given at construction, not the one passed to
     * onReceive.
     */
    class NetworkChangeReceiver(val context: Context) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isNetworkConnected(this.context)) {
                networkType = NetworkUtil.getNetworkType(this.context)
                val isWifi = networkType == "wifi"
                notifyConnected()
            }  else {
                networkType = "not_net"
                notifyDisconnected()
            }
        }
    }

    /**
     * onNetworkTypeChanged receives the freshly stored networkType; onDisconnected carries no
     * argument, and networkType is already "not_net" by then.
     */
    interface NetworkListener {
        fun onNetworkTypeChanged(type: String)
        fun onDisconnected()
    }

}
