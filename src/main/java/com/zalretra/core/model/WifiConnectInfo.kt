package com.zalretra.core.model

import com.zalretra.wifiConnect.WifiConnectError

/**
 * The network being joined and how the attempt went.
 */
class WifiConnectInfo {
    var ssid: String = ""
    var password: String = ""
    var status: String = ""
    var source: String = ""
    var ip: String = ""
    var errorCode: WifiConnectError? = null

    /** The SSID this attempt is joining. */
    val lastSsid: String
        get() = ssid

    fun reset() {
        ssid = ""
        password = ""
        status = ""
        source = ""
        ip = ""
        errorCode = null
    }
}
