package com.elvino.common.protocol

import android.util.Base64
import java.net.InetAddress

/**
 * A peer's connection info: parsed from a QR link (ProtocolParser) or from a Bluetooth device name,
 * whose tail after the last 'S' is toPayload().
 */
class BtScanInfo(
    var sid: String,
    var password: String,
    var userName: String,
    var port: Int,
    var ip: String = ""
) {
    var isAppHost = false
    var flag = false
    var prefix = ""
    var extra = ""
    val ssid get() = sid
    val name get() = sid
    val isHotspot get() = ip.isNotEmpty()

    /** Parses a Bluetooth device name built with toPayload(). */
    constructor(deviceName: String) : this("", "", "", 0) {
        val fields = String(hexToBytes(deviceName.substringAfterLast('S')), Charsets.UTF_8).split('\u0000')
        if (fields.size == 5) {
            sid = fields[0]; password = fields[1]; userName = fields[2]
            port = fields[3].toIntOrNull() ?: 0; ip = fields[4]
        }
    }

    fun toPayload(): String = listOf(sid, password, userName, port.toString(), ip)
        .joinToString("\u0000").toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }

    companion object {
        @JvmStatic
        fun decodePassword(encoded: String): ByteArray = Base64.decode(encoded, ProtocolCodec.FLAGS)

        /** An ip sent without dots is the URL-safe Base64 of its four bytes. */
        @JvmStatic
        fun decodeIp(encoded: String): String =
            InetAddress.getByAddress(Base64.decode(encoded, ProtocolCodec.FLAGS)).hostAddress ?: ""

        @JvmStatic
        fun encodeField(value: String, flag: Boolean): String =
            if (flag) Base64.encodeToString(value.toByteArray(Charsets.UTF_8), ProtocolCodec.FLAGS) else value

        private fun hexToBytes(hex: String): ByteArray =
            if (hex.length % 2 != 0 || hex.any { Character.digit(it, 16) < 0 }) ByteArray(0)
            else ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
