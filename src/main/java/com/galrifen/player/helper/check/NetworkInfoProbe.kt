/*
 * Builds a JSON snapshot of the device's network state. It records availability and network type,
 * the signal strength when on wifi, the first suitable local IPv4 address, and the app's public
 * request parameters minus a fixed set of keys. Each inner lookup catches its own failure and
 * falls back to a default. Any other exception is recorded under "error", and the partly filled
 * JSON is still returned. destroy is empty because this probe has nothing to cancel.
 */
package com.galrifen.player.helper.check

import android.content.Context
import android.net.wifi.WifiManager
import com.galrifen.nw.NetworkParams
import com.galrifen.player.common.QuantumApplication
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import org.json.JSONObject

class NetworkInfoProbe : Checker {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            val context = QuantumApplication.instance!!
            json.put("isNetworkAvailable", com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(context))
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNetworkType(context).also {
                json.put("netWorkType", it)
                if (it == "wifi") {
                    // Stays 0 if reading the Wi-Fi info throws, and the signal level is then
                    // computed from 0.
                    var rssi = 0
                    try {
                        val wifiManager =
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        val wifiInfo = wifiManager.connectionInfo
                        rssi = wifiInfo.rssi
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    json.put("wifiRssi", rssi)
                    // Maps rssi onto five buckets, giving a level from 0 to 4.
                    json.put("wifiSignalLevel", WifiManager.calculateSignalLevel(rssi, 5))
                }
            }
            // First non-loopback, non-link-local IPv4 address of any interface
            var ip: String? = ""
            // If enumeration throws or no address qualifies, ip keeps its initial value.
            try {
                val localEnumeration = NetworkInterface.getNetworkInterfaces()
                if (localEnumeration != null) {
                    outer@ while (localEnumeration.hasMoreElements()) {
                        val addresses = (localEnumeration.nextElement() as NetworkInterface).inetAddresses
                        while (addresses.hasMoreElements()) {
                            val address = addresses.nextElement() as InetAddress
                            if (!address.isLoopbackAddress && address is Inet4Address && !address.isLinkLocalAddress) {
                                ip = address.hostAddress
                                // The labelled break leaves both loops at the first match, so the
                                // order of interfaces decides which address is reported.
                                break@outer
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            json.put("ip", ip)
            // The listed keys are dropped from the output, and every remaining public parameter is
            // copied in unchanged.
            NetworkParams.getPublicParams().apply {
                remove("dev_first_install_time")
                remove("anm")
                remove("sub")
                remove("gaid")
                remove("rmc_time")
                remove("dev_channel")
                remove("pkg")
                remove("uuid")
                remove("sid")
                remove("bucket")
                remove("abslot")
            }.forEach {
                json.put(it.key, it.value)
            }
        } catch (e: Exception) {
            json.put("error", e.toString())
        }
        return json
    }

    override fun destroy() {
    }
}
