package com.zalretra.listener

import android.net.wifi.ScanResult

/**
 * Result of a scan for one SSID.
 */
interface WifiScanListener {
    fun onScanSuccess(ssid: String, result: ScanResult)
    fun onNoSuchSsid(ssid: String)
}
