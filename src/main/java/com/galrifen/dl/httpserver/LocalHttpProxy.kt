/*
 * Builds URLs that route a download through a local HTTP server. A loopback server starts when the
 * object is first used. When a caller asks for LAN export and a Wi-Fi or hotspot address is found,
 * a second server bound to that address is created, cached and reused. The request parameters are
 * serialized to JSON, URL-safe Base64 encoded, and placed in the path after "xdownload". The speed
 * limit is then registered with HttpServerManager under the finished URL.
 */
package com.galrifen.dl.httpserver

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Base64
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.dl.exception.HttpServerException
import com.galrifen.dl.http.HttpServer
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.UrlProxyParam
import java.net.NetworkInterface
import java.util.Locale

internal object LocalHttpProxy {

    /**
     * startServer runs once, on first access to the object. Its result is only logged, so a failed
     * start shows up later as the HttpServerException thrown by getProxyUrl when isRunning is
     * false.
     */
    val localServer = HttpServer("127.0.0.1").apply {
        val suc = startServer()
        CommonUtils.logDownloadInfo("server start ip=127.0.0.1 port=${port} suc=$suc")
    }

    /**
     * Holds at most one LAN-bound server, paired with its host. getProxyUrl replaces it when the
     * host changes or the server stops running.
     */
    var serverCache: Pair<String, HttpServer>? = null

    fun getProxyUrl(downloadUrl: DownloadUrl, proxyParam: UrlProxyParam?): String {
        // The loopback host is used unless exportLAN is true and getWifiApIpAddress returns an
        // address.
        val host = if (proxyParam?.exportLAN == true) {
            getWifiApIpAddress(CommonEnv.getContext()) ?: "127.0.0.1"
        } else {
            "127.0.0.1"
        }

        val server = if (host == "127.0.0.1") {
            localServer
        } else {
            // Before a replacement is built, the old server is stopped by clearing running and
            // closing its socket. Close errors are logged and not rethrown, so the new server
            // still gets created.
            if (serverCache?.first != host || serverCache?.second?.isRunning != true) {
                serverCache?.second?.let {
                    it.running = false
                    try {
                        it.serverSocket?.close()
                    } catch (e: Throwable) {
                        CommonUtils.logDownloadError("HttpServer close serverSocket error $e", e)
                    }
                }
                val newServer = HttpServer(host).apply {
                    val suc = startServer()
                    CommonUtils.logDownloadInfo("server start ip=127.0.0.1 port=${port} suc=$suc")
                }
                serverCache = Pair(host, newServer)
            }
            // This is non-null here: the cache either matched the host and was running, or was
            // just assigned.
            serverCache!!.second
        }

        // The check covers both the loopback and the LAN server.
        if (!server.isRunning) {
            throw HttpServerException("HttpServer launch fail! host=$host,port=${server.port}")
        }

        // A linked map keeps insertion order, so the JSON keys follow the order of the puts.
        // Entries from ext can replace url or uuid, and btindex, bthash and decrypt in turn
        // replace same-named ext entries.
        val params = linkedMapOf<String, String>()

        params["url"] = downloadUrl.url
        downloadUrl.uuid?.takeIf { it.isNotEmpty() }?.let {
            params["uuid"] = it
        }

        if (proxyParam != null) {
            proxyParam.ext?.let {
                params.putAll(it)
            }
            // -1 means no torrent index, so the key is omitted.
            if (proxyParam.btIndex != -1) {
                params["btindex"] = proxyParam.btIndex.toString()
            }
            proxyParam.btHash?.takeIf { it.isNotEmpty() }?.let {
                params["bthash"] = it
            }
            if (proxyParam.videoDecrypt) {
                params["decrypt"] = "1"
            }
        }

        val pJson = JsonUtils.toJson(params).let {
            // Without NO_WRAP, Base64 inserts line breaks. They are stripped so the encoded JSON
            // stays a single path segment. Any '=' padding is kept.
            Base64.encode(it.toByteArray(), Base64.URL_SAFE).toString(Charsets.UTF_8)
                .replace("\n|\r".toRegex(), "")
        }
        // Locale.US keeps the port formatted with ASCII digits.
        val str = String.format(
            Locale.US,
            "http://%s:%d/%s/%s",
            host,
            server.port,
            "xdownload",
            pJson
        )

        CommonUtils.logDownloadInfo("LocalHttpProxy getProxyUrl = $str")

        if (proxyParam != null) {
            // The limit is keyed by the full URL string, so identical parameters share one limit
            // entry.
            HttpServerManager.setSpeedLimit(str, proxyParam.limitBytesPerSec)
        }

        return str
    }

    /**
     * The Wi-Fi station address comes first. WifiManager packs it into an int with the first octet
     * in the low byte, so 0x0101A8C0 becomes 192.168.1.1. A value of 0 means no station address.
     */
    private fun getWifiApIpAddress(context: Context): String? {
        val wifiInfo = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        if (wifiInfo.ipAddress != 0) {
            val ipInt = wifiInfo.ipAddress
            val ip = "${ipInt and 0xFF}.${ipInt shr 8 and 0xFF}.${ipInt shr 16 and 0xFF}.${ipInt shr 24 and 0xFF}"
            return ip
        }

        // Only when the hotspot is on are interfaces scanned. A fixed fallback is returned if none
        // match, and null is returned when neither Wi-Fi nor the hotspot applies.
        if (isWifiApEnabled(context)) {
            // the last matching 192.168.x.x site-local address wins
            var ipAddress = ""
            try {
                val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
                while (enumNetworkInterfaces.hasMoreElements()) {
                    val networkInterface = enumNetworkInterfaces.nextElement()
                    val enumInetAddress = networkInterface.inetAddresses
                    while (enumInetAddress.hasMoreElements()) {
                        val inetAddress = enumInetAddress.nextElement()
                        if (inetAddress.isSiteLocalAddress) {
                            if (!inetAddress.hostAddress.isNullOrEmpty() && inetAddress.hostAddress.startsWith(
                                    "192.168."
                                )
                            ) {
                                ipAddress = inetAddress.hostAddress
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (ipAddress.isEmpty()) {
                ipAddress = "192.168.43.1"
            }
            return ipAddress
        }

        return null
    }

    /**
     * 判断是否开启热点
     */
    private fun isWifiApEnabled(context: Context): Boolean {
        // Reads the hidden getWifiApState result and the WIFI_AP_STATE_ENABLED constant, both
        // through reflection. Any exception, such as a missing method or field, leaves the result
        // false.
        try {
            val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = manager.javaClass
                .getDeclaredMethod("getWifiApState")

            val tmp = method.invoke(manager) as Int
            // 反射调用静态属性WIFI_AP_STATE_ENABLED
            val field = manager.javaClass
                .getDeclaredField("WIFI_AP_STATE_ENABLED")
            // The field is static, so the instance passed to get is ignored.
            val value = field.get(manager) as Int
            if (tmp == value) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
