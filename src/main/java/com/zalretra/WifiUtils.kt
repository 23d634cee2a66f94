package com.zalretra

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.zalretra.listener.WifiScanListener
import com.zalretra.wifiConnect.AndroidQStateListener
import com.zalretra.wifiConnect.WifiConnectError
import com.zalretra.wifiConnect.WifiConnectListener
import com.zalretra.wifiConnect.WifiConnectManager
import com.zalretra.wifiScan.WifiScanCallback
import com.zalretra.wifiScan.WifiScanReceiver
import com.zalretra.wifiState.WifiStateCallback
import com.zalretra.wifiState.WifiStateReceiver

/**
 * Joins the network named by ssid/password once Wi-Fi is on: scans for it (up to 3 retries), then
 * asks for it with a network request (Android 10+) or adds and enables it, and reports through
 * connectListener; a failure or the timeout tears the attempt down.
 */
@SuppressLint("MissingPermission")
class WifiUtils(app: Application) : WifiBase {

    val appContext: Context = app.applicationContext
    val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    var ssid = ""
    var password = ""
    var retryCount = 0
    var timeout = 30000L
    var connectListener: WifiConnectListener? = null
    var androidQStateListener: AndroidQStateListener? = null
    var lastResult: ScanResult? = null
    var wifiStateReceiver: WifiStateReceiver? = null
    var wifiScanReceiver: WifiScanReceiver? = null
    val connectionReceiver = ConnectionReceiver()

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable { fail(WifiConnectError.TIMEOUT_OCCURRED) }

    val wifiStateCallback: WifiStateListener = object : WifiStateCallback, WifiStateListener {
        override fun onEnabled() {
            log("wifi enabled, scanning for $ssid")
            stopConnectionTimer()
            val token = Any()
            WifiSessionState.callbackToken = token
            handler.postAtTime(timeoutTask, token, SystemClock.uptimeMillis() + timeout)
            scan()
        }
    }

    private val scanCallback = object : WifiScanCallback, ScanCompleteListener {
        override fun onComplete() {
            unregister(wifiScanReceiver)
            wifiScanReceiver = null
        }
    }

    private val scanListener = object : WifiScanListener {
        override fun onScanSuccess(ssid: String, result: ScanResult) {
            lastResult = result
            handler.post { connectTo(ssid) }
        }

        override fun onNoSuchSsid(ssid: String) {
            if (retryCount++ < 3) {
                handler.post { scan() }
            } else {
                fail(WifiConnectError.DID_NOT_FIND_NETWORK_BY_SCANNING)
            }
        }
    }

    private fun scan() {
        val receiver = WifiScanReceiver(scanCallback)
        receiver.ssid = ssid
        receiver.listener = scanListener
        wifiScanReceiver = receiver
        appContext.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // A throttled scan sends no broadcast: the last results are read at once instead.
        if (wifiManager?.startScan() != true) {
            receiver.onReceive(appContext, Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        }
    }

    private fun connectTo(ssid: String) {
        val manager = wifiManager ?: return fail(WifiConnectError.COULD_NOT_CONNECT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val connectivity = connectivityManager ?: return fail(WifiConnectError.COULD_NOT_CONNECT)
            androidQStateListener?.onStartConnect()
            val specifier = WifiNetworkSpecifier.Builder().setSsid(ssid)
            if (password.isNotEmpty()) specifier.setWpa2Passphrase(password)
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build()
            val callback = RequestCallback(connectivity)
            WifiSessionState.networkCallback = callback
            WifiConnectManager.getInstance().addNetworkCallback(callback, connectivity)
            connectivity.requestNetwork(request, callback)
        } else {
            val config = WifiConfiguration()
            config.SSID = "\"" + ssid + "\""
            if (password.isEmpty()) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            } else {
                config.preSharedKey = "\"" + password + "\""
            }
            val networkId = manager.addNetwork(config)
            if (networkId == -1) return fail(WifiConnectError.COULD_NOT_CONNECT)
            WifiSessionState.networkId = networkId
            WifiSessionState.wifiLock?.release()
            WifiSessionState.wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zalretra")
                .apply { acquire() }
            connectionReceiver.ssid = ssid
            val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            appContext.registerReceiver(connectionReceiver, filter)
            manager.disconnect()
            if (!manager.enableNetwork(networkId, true) || !manager.reconnect()) {
                fail(WifiConnectError.COULD_NOT_CONNECT)
            }
        }
    }

    private fun fail(errorCode: WifiConnectError) {
        log("connect failed: $errorCode")
        stopConnectionTimer()
        resetConnection()
        connectListener?.onConnectFailed(errorCode)
    }

    fun stopConnectionTimer() {
        handler.removeCallbacks(timeoutTask)
    }

    /** Drops the receivers of the attempt; the joined network itself stays. */
    fun resetConnection() {
        unregister(wifiScanReceiver)
        wifiScanReceiver = null
        unregister(wifiStateReceiver)
        wifiStateReceiver = null
        unregister(connectionReceiver)
    }

    private fun unregister(receiver: BroadcastReceiver?) {
        if (receiver == null) return
        try {
            appContext.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
    }

    /** Below Android 10: waits for the added network to be joined, or for a wrong password. */
    inner class ConnectionReceiver : BroadcastReceiver() {
        var ssid = ""
        var password = ""

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    fail(WifiConnectError.AUTHENTICATION_ERROR_OCCURRED)
                }
                return
            }
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            if (info != null && info.isConnected && WifiHelper.getCurrentSsid() == ssid) {
                unregister(this)
                stopConnectionTimer()
                connectListener?.onConnected()
            }
        }
    }

    /** Android 10+: the network request's callback; release stops it reporting. */
    inner class RequestCallback(private val connectivity: ConnectivityManager) : ConnectivityManager.NetworkCallback() {
        private var released = false

        fun release(token: Any?) {
            released = true
            handler.removeCallbacksAndMessages(token)
        }

        override fun onAvailable(network: Network) {
            if (released) return
            connectivity.bindProcessToNetwork(network)
            stopConnectionTimer()
            androidQStateListener?.onAvailable()
            connectListener?.onConnected()
        }

        override fun onUnavailable() {
            if (released) return
            androidQStateListener?.onUnavailable()
            fail(WifiConnectError.COULD_NOT_CONNECT)
        }

        override fun onLost(network: Network) {
            if (released) return
            androidQStateListener?.onLost()
        }
    }

    companion object {
        lateinit var context: Context
        var initialized = false

        fun log(message: String) {
            Log.d("WifiUtils", message)
        }
    }
}
