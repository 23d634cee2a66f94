/*
 * Serves as the entry point for starting and ending Wi-Fi connections. It delegates its four
 * interfaces to separate implementations and drives the shared state kept in WifiConnectHelper.
 * connect checks its preconditions and reloads the helper's target fields, then configures
 * WifiUtils with the helper's listeners and timeout and starts it. Results arrive later through
 * WifiConnectHelper.connectListener. disconnect releases the network binding for the running
 * Android version and then resets the helper's attempt state.
 */
package com.zalretra.core

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import com.galrifen.player.common.init.CommonUtils
import com.zalretra.WifiHelper
import com.zalretra.WifiSessionState
import com.zalretra.WifiUtils
import com.zalretra.core.WifiConnectHelper.apiState
import com.zalretra.core.WifiConnectHelper.connectSid
import com.zalretra.core.WifiConnectHelper.connectSource
import com.zalretra.core.WifiConnectHelper.connectStartTime
import com.zalretra.core.WifiConnectHelper.connectState
import com.zalretra.core.WifiConnectHelper.disconnectListener
import com.zalretra.core.WifiConnectHelper.idle
import com.zalretra.core.WifiConnectHelper.listeners
import com.zalretra.core.WifiConnectHelper.progressListener
import com.zalretra.core.WifiConnectHelper.reset
import com.zalretra.core.WifiConnectHelper.targetPassword
import com.zalretra.core.WifiConnectHelper.targetSsid
import com.zalretra.core.WifiConnectHelper.wifiUtils
import com.zalretra.listener.WifiListener
import com.zalretra.wifiConnect.WifiConnectManager
import com.zalretra.wifiDisconnect.WifiDisconnectError

object WifiController :
    WifiStateHandler by StateHandlerImpl(),
    WifiLiveDataSource by WifiLiveDataImpl(),
    WifiConnectStarter by ConnectStarterImpl(),
    WifiDisconnectHandler by DisconnectHandlerImpl() {

    init {
        // Access both live data sources once when the controller is first used
        getAndroidQStateLiveData()
        getConnectInfoLiveData()
    }

    /**
     * The list is shared with WifiConnectHelper, which iterates it on every callback. Duplicates
     * are ignored.
     */
    fun addListener(listener: WifiListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: WifiListener) {
        if (listeners.contains(listener)) listeners.remove(listener)
    }


    /**
     * Returns silently when the name is blank, when Wi-Fi is off and not turning on, or when an
     * attempt is already CONNECTING. An empty password is accepted.
     */
    fun connect(wifiName: String, wifiPwd: String, source: String, sid: String) {
        if (wifiName.isBlank() || !WifiConnectHelper.isWifiEnabled() || connectState == "CONNECT_STATE_CONNECTING") {
            return
        }
        // reset must run before the assignments below, because it clears the same target fields.
        reset()
        // Clearing idle lets ConnectCheckTask act on this attempt.
        idle = false
        apiState = "CONNECT_API_CONNECTING"
        targetSsid = wifiName
        targetPassword = wifiPwd
        connectSource = source
        connectSid = sid
        connectStartTime = SystemClock.elapsedRealtime()

        val signalInfo = WifiHelper.getSignalInfo(wifiName)
        val rssi = signalInfo.first
        val freq = signalInfo.second

        (wifiUtils as WifiUtils).retryCount = 0

        listeners.forEach { it.onConnectStart() }
        // Listeners hear onConnectStart before the state blocks further connect calls.
        connectState = "CONNECT_STATE_CONNECTING"
        ConnectionDropHandler.onStartConnect()
        progressListener?.onStart()

        (wifiUtils as WifiUtils).apply {
            this.ssid = wifiName
            this.password = wifiPwd
            // The connection receiver gets its own copy of the credentials.
            connectionReceiver.ssid = wifiName
            connectionReceiver.password = wifiPwd
            timeout = WifiConnectHelper.checkTimeout
            // Routes WifiUtils results into WifiConnectHelper, where success is confirmed by
            // ConnectCheckTask.
            connectListener = WifiConnectHelper.connectListener
            androidQStateListener = WifiConnectHelper.androidQStateListener

            // drop receivers left from an earlier attempt
            wifiStateReceiver?.let {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Swallowing it lets this cleanup run whether or not an earlier
                // attempt registered anything.
                try {
                    appContext.unregisterReceiver(it)
                } catch (e: IllegalArgumentException) {
                }
            }
            wifiScanReceiver?.let {
                try {
                    appContext.unregisterReceiver(it)
                } catch (e: IllegalArgumentException) {
                }
            }
            connectionReceiver?.let {
                try {
                    appContext.unregisterReceiver(it)
                } catch (e: IllegalArgumentException) {
                }
            }
            lastResult = null

            val manager = wifiManager
            // If wifiManager is null, the attempt is not started here.
            if (manager != null) {
                if (manager.isWifiEnabled) {
                    // Wi-Fi is already on, so the enabled callback starts the connection right
                    // away.
                    wifiStateCallback.onEnabled()
                } else {
                    // On Android 10 and later Wi-Fi is not switched on here, and only a log line
                    // is written.
                    if (CommonUtils.isAndroidQOrLater()) {
                        WifiUtils.log("isAndroidQOrLater isWifiEnabled = false")
                    } else {
                        manager.setWifiEnabled(true)
                        wifiStateCallback.onEnabled()
                    }
                    WifiUtils.log("COULDN'T ENABLE WIFI")
                }
            }
        }
    }


    /**
     * Reports its outcome through WifiConnectHelper.disconnectListener. It checks the system
     * managers first, then stops the timer and resets the WifiUtils connection before releasing
     * the network for the running Android version.
     */
    fun disconnect() {
        val listener = disconnectListener
        val wifiUtils = WifiConnectHelper.wifiUtils as WifiUtils
        if (wifiUtils.connectivityManager == null) {
            listener.onError(WifiDisconnectError.COULD_NOT_GET_CONNECTIVITY_MANAGER)
        } else {
            if (wifiUtils.wifiManager == null) {
                listener.onError(WifiDisconnectError.COULD_NOT_GET_WIFI_MANAGER)
            } else {
                wifiUtils.stopConnectionTimer()
                wifiUtils.resetConnection()
                // Android 10 and later releases the registered network callback with its token,
                // then unbinds and releases the requested network.
                if (CommonUtils.isAndroidQOrLater()) {
                    WifiSessionState.networkCallback?.release(WifiSessionState.callbackToken)
                    WifiConnectManager.getInstance().unbindNetwork()
                    WifiConnectManager.getInstance().releaseNetwork()
                    listener.onSuccess()

                } else {

                    val wifiManager = wifiUtils.wifiManager!!
                    try {
                        // Unbinds the process from the Wi-Fi network, using bindProcessToNetwork
                        // on Marshmallow and later and setProcessDefaultNetwork on Lollipop.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            (WifiUtils.context
                                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).bindProcessToNetwork(
                                null
                            )
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //noinspection deprecation
                            ConnectivityManager.setProcessDefaultNetwork(null)
                        }
                        if (WifiSessionState.wifiLock != null) {
                            WifiSessionState.wifiLock!!.release()
                            WifiSessionState.wifiLock = null
                        }
                        // Any exception from unbinding, lock release or network removal is only
                        // printed, so the disconnect call below still runs.
                        wifiManager.removeNetwork(WifiSessionState.networkId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The result of wifiManager.disconnect alone decides between success and
                    // error.
                    if (!wifiManager.disconnect()) {
                        listener.onError(WifiDisconnectError.COULD_NOT_DISCONNECT)
                    } else {
                        listener.onSuccess()
                    }

                }
            }
        }
        // Runs on every path, including the error paths. It clears target fields and connectInfo
        // but leaves idle unchanged.
        reset()
    }


}
