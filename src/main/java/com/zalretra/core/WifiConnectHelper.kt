/*
 * Tracks one Wi-Fi connect attempt and turns its outcome into live data updates and listener
 * calls. WifiController fills the target fields and apiState before starting a connect. The
 * WifiUtils layer then reports back through ConnectListenerImpl. A reported connection does not
 * count as success at once: it schedules ConnectCheckTask on the main handler. That task also runs
 * 200 ms after any broadcast showing an active Wi-Fi network, and it calls onConnectSuccess once
 * the current SSID matches the attempt. All state lives in fields of this singleton, which
 * WifiController also reads and writes directly.
 */
package com.zalretra.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.elvino.common.CommonUtils
import com.elvino.common.SafeMutableLiveData
import com.zalretra.AndroidQState
import com.zalretra.WifiBase
import com.zalretra.WifiHelper
import com.zalretra.WifiUtils
import com.zalretra.core.model.WifiConnectInfo
import com.zalretra.listener.ConnectProgressListener
import com.zalretra.listener.WifiListener
import com.zalretra.wifiConnect.AndroidQStateListener
import com.zalretra.wifiConnect.WifiConnectError
import com.zalretra.wifiConnect.WifiConnectListener
import com.zalretra.wifiDisconnect.WifiDisconnectError

@SuppressLint("MissingPermission", "StaticFieldLeak")
internal object WifiConnectHelper {


    /**
     * Set to true by onConnectSuccess.
     */
    var connected = false
    /**
     * When the DHCP server address starts with this prefix, ConnectListenerImpl.onConnected runs
     * ConnectCheckTask after 500 ms instead of 2000 ms.
     */
    val localIpPrefix = "192.168.43"

    /**
     * Mutable record of the attempt in progress, filled by ConnectListenerImpl.onConnected and
     * cleared by reset, onConnectSuccess and onConnectFailed. Values published to
     * connectInfoLiveData here are always new objects, never this one.
     */
    val connectInfo = WifiConnectInfo()
    val connectInfoLiveData = SafeMutableLiveData<WifiConnectInfo>()
    val androidQStateLiveData = SafeMutableLiveData<AndroidQState>()


    val connectListener = ConnectListenerImpl()
    val androidQStateListener = AndroidQStateNotifier()
    val disconnectListener = DisconnectListener()

    /**
     * Set by WifiController.connect and cleared by reset. onConnectSuccess prefers it over the
     * SSID it is given.
     */
    var targetSsid: String = ""
    var targetPassword: String = ""

    /**
     * Used to compute the connect duration in whole seconds in onConnectSuccess.
     */
    var connectStartTime = SystemClock.elapsedRealtime()

    val mainHandler = Handler(Looper.getMainLooper())
    val connectCheckTask = ConnectCheckTask()

    /**
     * Overwritten in init to 60000 ms on Android 10 and later and 30000 ms before that.
     * WifiController.connect hands it to WifiUtils as the timeout.
     */
    var checkTimeout = 60000L
    /**
     * WifiUtils.context is assigned before the WifiUtils instance is built. Callers cast this
     * field back to WifiUtils.
     */
    val wifiUtils: WifiBase = CommonUtils.getApplication().let {
        WifiUtils.context = it
        WifiUtils(it as Application)
    }

    /**
     * ConnectCheckTask returns early while this is true. WifiController.connect sets it to false
     * and onConnectSuccess sets it back to true. onConnectFailed leaves it unchanged, so after a
     * failure the task keeps running with apiState at CONNECT_API_DEFAULT.
     */
    var idle = true

    var connectSource: String = ""
    var connectSid: String = ""
    /**
     * Incremented once per onConnectFailed call.
     */
    var failureCount: Int = 0

    /**
     * CONNECT_API_CONNECTING is set by WifiController.connect and returns to default on success,
     * failure or reset. It selects the branch taken in ConnectCheckTask.
     */
    var apiState: String = "CONNECT_API_DEFAULT"
    /**
     * WifiController.connect refuses to start only while this is CONNECT_STATE_CONNECTING. It
     * becomes SUCCESS in onConnected, FAIL in onConnectFailed and DEFAULT in reset.
     */
    var connectState: String = "CONNECT_STATE_DEFAULT"

    /**
     * Shared with WifiController, which adds listeners without duplicates. They are notified in
     * insertion order.
     */
    val listeners = mutableListOf<WifiListener>()

    /**
     * Optional. It receives onStart from WifiController.connect and onFailure with the DHCP server
     * address.
     */
    var progressListener: ConnectProgressListener? = null

    private val wifiBroadcastReceiver = WifiBroadcastReceiver()

    init {
        // Android 10 and later gets the longer 60 s check timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkTimeout = 60000L
        } else {
            checkTimeout = 30000L
        }
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the application context when the object is first accessed. The receiver
        // stays active for the life of the process.
        CommonUtils.getApplication().registerReceiver(wifiBroadcastReceiver, filter)
        WifiUtils.initialized = true
    }




    /**
     * Clears per-attempt fields and connectInfo. It does not touch idle, connected, failureCount
     * or listeners.
     */
    fun reset() {
        apiState = "CONNECT_API_DEFAULT"
        connectState = "CONNECT_STATE_DEFAULT"
        targetSsid = ""
        targetPassword = ""
        connectSource = ""
        connectSid = ""

        connectInfo.reset()
    }

    /**
     * Ends an attempt: stops the WifiUtils timer and marks the helper idle and connected. It
     * publishes a fresh success record and calls every listener synchronously on the calling
     * thread.
     */
    fun onConnectSuccess(ssid: String, source: String) {
        (wifiUtils as WifiUtils).stopConnectionTimer()
        idle = true
        apiState = "CONNECT_API_DEFAULT"

        // mark connected = true
        connected = true

        // update connect info
        val newInfo = WifiConnectInfo()
        connectInfo.also {
            // Example: if targetSsid is "" and ssid is "Cafe", the published SSID is "Cafe".
            newInfo.ssid = if (targetSsid.isNotBlank()) targetSsid else ssid
            newInfo.password = targetPassword
            newInfo.status = "STATUS_SUCCESS"
            newInfo.source = source
            // The IP is copied before it.reset() below, so the value stored by onConnected is
            // kept.
            newInfo.ip = it.ip

            it.reset()
            connectInfoLiveData.setValue(newInfo)
        }

        // Integer division by 1000 drops partial seconds, so 12500 ms gives 12.
        val connectTime = (SystemClock.elapsedRealtime() - connectStartTime) / 1000
        // calculateSignalLevel with 5 levels maps the current RSSI to a value from 0 to 4.
        val signalLevel = WifiManager.calculateSignalLevel(
            (CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.rssi,
            5
        )
        val frequency =
            (CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.frequency

        // notify connect state change
        listeners.forEach { listener ->
            listener.onConnectSuccess(newInfo)
        }
    }

    /**
     * Builds a failure record from the target fields and error code, and clears attempt state. It
     * posts the record to live data, counts the failure and reports the DHCP server address to
     * progressListener. Listener callbacks are posted to the main handler, so they run after this
     * method returns.
     */
    fun onConnectFailed(errorCode: WifiConnectError) {

        val connectFailInfo =
            WifiConnectInfo().apply {
                ssid = targetSsid
                password = targetPassword
                status = "STATUS_FAIL"
                this.errorCode = errorCode
            }
        connectInfo.reset()
        apiState = "CONNECT_API_DEFAULT"
        // Any state other than CONNECTING lets WifiController.connect start a new attempt.
        connectState = "CONNECT_STATE_FAIL"
        connectInfoLiveData.postValue(connectFailInfo)
        failureCount++



        val wifiMgr =CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiinfo = wifiMgr.dhcpInfo
        val ipAddress = WifiHelper.formatIpAddress(wifiinfo.serverAddress)
        progressListener?.onFailure(ipAddress, true)
        // Lets ConnectionDropHandler drop any pending state for the attempt.
        ConnectionDropHandler.resetConnect()

        val endTime = SystemClock.elapsedRealtime()

        val signalInfo = WifiHelper.getSignalInfo(targetSsid)
        val rssi = signalInfo.first
        val freq = signalInfo.second

        mainHandler.post(object : Runnable {
            override fun run() {
                listeners.forEach { listener ->
                    listener.onConnectFailed(errorCode, connectFailInfo)

                }
            }
        })
    }



    /**
     * Wi-Fi that is still switching on counts as enabled, so a connect is not rejected during that
     * transition.
     */
    fun isWifiEnabled(): Boolean {
        val wifiManager = CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled || wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLING
    }

    /**
     * Receives results from the WifiUtils layer and routes them into this helper.
     */
    internal class ConnectListenerImpl : WifiConnectListener {
        override fun onConnectFailed(errorCode: WifiConnectError) {
            WifiConnectHelper.onConnectFailed(errorCode)
        }

        override fun onConnected() {
            val waitTime = with(connectInfo) {
                reset()
                ssid = targetSsid
                password = targetPassword
                status = "STATUS_SUCCESS"
                val wifiMgr =CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiinfo = wifiMgr.dhcpInfo
                ip = WifiHelper.formatIpAddress(wifiinfo.serverAddress)
                if (ip.startsWith(localIpPrefix)) {
                    500L
                } else {
                    2000L
                }
            }
            connectState = "CONNECT_STATE_SUCCESS"
            with(mainHandler) {
                // Any pending check is removed first, so only one check stays queued.
                removeCallbacks(connectCheckTask)
                postDelayed(connectCheckTask, waitTime)
            }
        }

    }

    /**
     * Runs on the main handler. It confirms success by comparing the current SSID against the
     * attempt.
     */
    class ConnectCheckTask : Runnable {
        override fun run() {
            var wifiEnabled = WifiConnectHelper.isWifiEnabled()

            val wifiName = WifiHelper.getCurrentSsid()


            // Nothing is reported, not even a state change to listeners, while Wi-Fi is off or no
            // attempt is active.
            if (!wifiEnabled || idle) {
                return
            }

            val lastTargetSsid = connectInfo.lastSsid



            // Listeners hear the current Wi-Fi state on every run that passes the check above.
            listeners.forEach { l ->
                l.onWifiStateChanged(wifiEnabled, wifiName)
            }
            when (apiState) {
                "CONNECT_API_CONNECTING" -> {

                    // Success requires onConnected to have set STATUS_SUCCESS and both SSIDs to be
                    // non-blank and exactly equal, compared case-sensitively.
                    if (connectInfo.status == "STATUS_SUCCESS" && wifiName.isNotBlank() && lastTargetSsid.isNotBlank() && wifiName
                            .equals(
                                lastTargetSsid
                            )
                    ) {
                        onConnectSuccess(wifiName, "app_connect")
                    }
                }
                "CONNECT_API_DEFAULT" -> {
                    // With no app-started attempt, joining a network whose name starts with this
                    // prefix counts as a manual direct connect.
                    if (wifiName.startsWith("AndroidShare_")) {
                        listeners.forEach { listener ->
                            listener.onDirectConnect(connectInfo)
                        }
                        onConnectSuccess(wifiName, "manual_connect")
                    }
                }
                else -> Unit
            }


        }

    }

    /**
     * Listens for network and Wi-Fi state broadcasts. When the active network is Wi-Fi, it
     * reschedules ConnectCheckTask for 200 ms later. Because the pending task is removed first, a
     * burst of broadcasts leads to a single check. A null active network does nothing.
     */
    private class WifiBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connManager.activeNetworkInfo
            Log.i(
                "WifiConnectHelper", "WifiBroadcastReceiver called..." + activeNetworkInfo + " ,type:" + activeNetworkInfo?.type
            )
            if (activeNetworkInfo != null) {

                // Wifi is connected
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {

                    mainHandler.removeCallbacks(connectCheckTask)
                    mainHandler.postDelayed(connectCheckTask, 200)

                }
            }
        }
    }

    /**
     * Each callback publishes one AndroidQState. It uses setValue when already on the main looper
     * and postValue from other threads.
     */
    internal class AndroidQStateNotifier : AndroidQStateListener {
        override fun onStartConnect() {
            val stateInfo = AndroidQState.START_CONNECT_ANDROID_Q
            if (Looper.myLooper() == Looper.getMainLooper()) {
                androidQStateLiveData.setValue(stateInfo)
            } else
                androidQStateLiveData.postValue(stateInfo)

        }

        override fun onAvailable() {
            val stateInfo = AndroidQState.AVAILABLE_ANDROID_Q
            if (Looper.myLooper() == Looper.getMainLooper()) {
                androidQStateLiveData.setValue(stateInfo)
            } else
                androidQStateLiveData.postValue(stateInfo)
        }

        override fun onUnavailable() {
            val stateInfo = AndroidQState.UNAVAILABLE_ANDROID_Q
            if (Looper.myLooper() == Looper.getMainLooper()) {
                androidQStateLiveData.setValue(stateInfo)
            } else
                androidQStateLiveData.postValue(stateInfo)
        }

        override fun onLost() {
            val stateInfo = AndroidQState.LOST_ANDROID_Q
            if (Looper.myLooper() == Looper.getMainLooper()) {
                androidQStateLiveData.setValue(stateInfo)
            } else
                androidQStateLiveData.postValue(stateInfo)
        }

    }

    internal class DisconnectListener {
        fun onSuccess() {
        }

        fun onError(errorCode: WifiDisconnectError) {
        }

    }
}
