/*
 * Mutable holder pairing a status code, an optional WifiConfiguration and error text.
 */
package com.elvino.hotspot.model

import android.net.wifi.WifiConfiguration

data class HotspotModel(

    var statusCode: Int = -1,

    var wifiConfiguration: WifiConfiguration? = null,

    var errorMessage: String = ""

)
