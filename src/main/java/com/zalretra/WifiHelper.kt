/*
 * Reads details of the current Wi‑Fi connection from the platform WifiManager and
 * ConnectivityManager, both obtained through the application from CommonUtils. getCurrentSsid
 * yields an unquoted SSID or an empty string. getSignalInfo takes such an SSID and finds it in the
 * latest scan results via findScanResultBySsid. formatIpAddress turns a packed int address into
 * dotted text.
 */
package com.zalretra

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import com.elvino.common.CommonUtils

@SuppressLint("StaticFieldLeak", "MissingPermission")
object WifiHelper {
    /**
     * Find the ScanResult for the given SSID.
     * Scan result is retrieved from the WifiManager.
     */
    fun findScanResultBySsid(currentSsid: String): ScanResult? {
        val wifiManager = CommonUtils.getApplication().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        // A null scan list is treated as empty, so the lookup then returns null.
        val scanResultList: List<ScanResult> = wifiManager.scanResults ?: emptyList()

        // Only the first result whose SSID exactly equals the argument is used.
        val scanResult = scanResultList.find { it.SSID == currentSsid }
        return scanResult
    }

    fun getCurrentSsid(): String {
        val app = CommonUtils.getApplication()
        val wifiManager = app.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        var currentSsid = ""
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
            currentSsid = wifiInfo.ssid.replace("\"", "").replace("\"", "")
            // This placeholder is reported when the SSID is unavailable, so it is mapped to blank
            // to trigger the fallback below.
            if (currentSsid == "<unknown ssid>") {
                currentSsid = ""
            }
        }

        if (currentSsid.isBlank() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val connectivityManager = app.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                currentSsid = (activeNetwork.extraInfo ?: "").replace("\"", "")
            }
        }

        return currentSsid
    }

    fun getSignalInfo(currentSsid: String): Pair<Int, Int> {
        val wifiInfoObj = findScanResultBySsid(currentSsid)
        var signalLevel = -1
        var frequency = -1
        if (null != wifiInfoObj) {
            // With 5 levels the result is 0 to 4; both values stay -1 when no scan result matched.
            signalLevel =
                WifiManager.calculateSignalLevel(wifiInfoObj.level, 5)
            frequency = wifiInfoObj.frequency
        }
        return Pair(signalLevel, frequency)
    }

    fun formatIpAddress(ipAddress: Int): String {
        val octets = arrayOfNulls<String>(4)
        for (i in octets.indices) {
            val shift = i * 8
            // This parses as ((0xFF shl shift) and ipAddress) ushr shift, taking the lowest byte
            // first, so 0x0100A8C0 gives 192, 168, 0, 1.
            val octet = 0xFF shl shift and ipAddress ushr shift
            octets[i] = octet.toString()
        }
        return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3]
    }
}
