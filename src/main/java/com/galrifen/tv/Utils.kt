/*
 * Display helpers: one formats a millisecond duration as hours:minutes:seconds, and the other
 * reads the connected Wi-Fi SSID without its quotes.
 */
package com.galrifen.tv

import android.content.Context
import android.net.wifi.WifiManager

object Utils {
    /**
     * 获取显示时间
     */
    @JvmStatic
    fun convertTime(time: Long): String {
        // Integer division drops leftover milliseconds. For example, 3723500 ms gives 3723 s,
        // which becomes hour 1, minute 2, second 3 and prints as 01:02:03.
        val totalSecond = time / 1000
        val hour = totalSecond / (60 * 60)
        val minute = totalSecond / 60 % 60
        val second = totalSecond % 60
        // Hours do not wrap at 24, so long durations give three or more hour digits.
        val hourStr = if (hour == 0L) "00" else if (hour < 10) "0$hour" else hour.toString()
        val minuteStr =
            if (minute == 0L) "00" else if (minute < 10) "0$minute" else minute.toString()
        val secondStr = if (second == 0L) "00" else if (second < 10) "0$second" else second.toString()

        return "$hourStr:$minuteStr:$secondStr"
    }

    /**
     * 获取已连接的 Wifi SSID
     */
    @JvmStatic
    fun getConnectWifiSSID(context: Context): String {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        var ssid: String = wifiInfo.ssid
        ssid = ssid.replace("\"", "")
        ssid = ssid.replace("\"", "")

        // This is the placeholder text WifiManager returns when the SSID is not available; callers
        // get an empty string in its place.
        if (ssid == "<unknown ssid>") {
            ssid = ""
        }
        return ssid
    }
}
