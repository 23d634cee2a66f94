package com.zalretra.listener

import com.zalretra.core.model.WifiConnectInfo
import com.zalretra.wifiConnect.WifiConnectError

/**
 * Connection events WifiController hands to its listeners.
 */
interface WifiListener {
    fun onConnectStart()
    fun onConnectSuccess(info: WifiConnectInfo)
    fun onConnectFailed(errorCode: WifiConnectError, info: WifiConnectInfo)
    fun onWifiStateChanged(enabled: Boolean, ssid: String)
    fun onDirectConnect(info: WifiConnectInfo)
}
