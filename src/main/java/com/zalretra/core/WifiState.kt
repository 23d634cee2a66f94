package com.zalretra.core

import android.content.Context
import android.net.wifi.WifiManager
import com.elvino.common.CommonUtils

/**
 * Whether Wi-Fi is switched on.
 */
object WifiState {
    val isEnabled: Boolean
        get() = (CommonUtils.getApplication().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
}
