package com.zalretra.wifiConnect

/**
 * Outcome of one connect attempt of WifiUtils.
 */
interface WifiConnectListener {
    fun onConnected()
    fun onConnectFailed(errorCode: WifiConnectError)
}
