/*
 * Turns a URI string into a BtScanInfo by reading the sid, ps, ip and pi query parameters and
 * decoding ps and ip with BtScanInfo helpers. Unless sid starts with AndroidShare or DIRECT, the
 * values are replaced by those HotspotInfo derives from sid. isAppHost records whether the host
 * matched.
 */
package com.elvino.common.protocol

import android.net.Uri
import java.net.URLDecoder

internal object ProtocolParser {

    fun parse(protocol: String) : BtScanInfo {
        val u = Uri.parse(protocol)
        val host = u.host ?: ""

        val isAppHost = host.equals("transfer.example", ignoreCase = true)
        val sid = u.getQueryParameter("sid") ?: ""
        val ps = u.getQueryParameter("ps") ?: ""
        var ip = u.getQueryParameter("ip") ?: ""
        // A missing pi gives port 0; a non-numeric value throws NumberFormatException.
        var port = (u.getQueryParameter("pi") ?: "0").toInt()

        val passwordBytes = BtScanInfo.decodePassword(URLDecoder.decode(ps, Charsets.UTF_8.name()))
        var password = String(passwordBytes, Charsets.UTF_8)

        // An ip containing a dot is used as is; one without a dot is URL-decoded and passed to
        // decodeIp.
        ip = when{
            ip.isEmpty() -> ""
            !ip.contains('.') -> BtScanInfo.decodeIp(URLDecoder.decode(ip, Charsets.UTF_8.name()))
            else -> ip
        }

        // A DIRECT sid with no ip falls back to this fixed address.
        if (ip.isEmpty() && sid.startsWith("DIRECT")) {
            ip = "192.168.49.1"
        }

        var userName = ""
        if (sid.startsWith("AndroidShare") || sid.startsWith("DIRECT")) {
        } else {
            val hotspotInfo = HotspotInfo(sid)
            userName = hotspotInfo.userName
            ip = hotspotInfo.ipPrefix + ".1"
            password = hotspotInfo.password
            port = hotspotInfo.port
        }

        val info = BtScanInfo(sid, password, userName, port, ip)
        info.isAppHost = isAppHost

        return info
    }
}
