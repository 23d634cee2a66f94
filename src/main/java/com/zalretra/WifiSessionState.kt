package com.zalretra

import android.net.wifi.WifiManager

/**
 * What the current connection holds: the Android 10+ request callback and the token its pending
 * posts carry, the Wi-Fi lock and the network id added below Android 10.
 */
object WifiSessionState {
    var networkCallback: WifiUtils.RequestCallback? = null
    var callbackToken: Any? = null
    var wifiLock: WifiManager.WifiLock? = null
    var networkId: Int = -1
}
