/*
 * Turns a dotted IPv4 string into raw address bytes and, when both those bytes and the cached
 * local profile in UdpDiscovery exist, passes the profile as text to TcpTransferManager. skipFlag
 * carries the outcome, so a call either sends or logs an error, never both.
 */
package com.elvino.file.transfer.protocol.tcp

import android.os.Build
import android.system.Os
import android.system.OsConstants
import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import java.net.InetAddress

// Sends the local profile bytes as a hello message to the server at serverIp,
// logging an error when the address or the profile bytes are missing.
suspend fun tcpClientHello(serverIp: String?) {
    var skipFlag = serverIp.isNullOrEmpty()
    if (!skipFlag) {
        // From API 21 inet_pton parses the numeric form; older devices fall back to
        // InetAddress.getByName.
        val inetAddr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Os.inet_pton(OsConstants.AF_INET, serverIp!!)
        } else {
            InetAddress.getByName(serverIp)
        }
        val bytes = inetAddr?.address
        skipFlag = null == bytes || null == UdpDiscovery.localProfileBytes
        if (!skipFlag) {
            val message = String(UdpDiscovery.localProfileBytes!!)
            TcpTransferManager.sendRequestToAddress(bytes!!, -1, message)
        }
    }
    if (skipFlag) {
        // The address is parsed again only for the log text; a null serverIp is logged as an empty
        // string.
        val bytes = if (serverIp != null) (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Os.inet_pton(OsConstants.AF_INET, serverIp) else InetAddress.getByName(serverIp))?.address else ""
        val message = "tcpClientHello fail ip:$serverIp address:$bytes helloBytes:${UdpDiscovery.localProfileBytes}"
        c.logError("TcpTransferManager", message, IllegalStateException(message))
    }
}
