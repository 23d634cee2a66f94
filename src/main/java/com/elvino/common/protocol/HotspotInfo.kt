package com.elvino.common.protocol

/**
 * Connection info carried in a hotspot name "<userName>_<port>_<subnet>_<password>", read by
 * ProtocolParser for names that are neither AndroidShare nor DIRECT.
 */
class HotspotInfo(sid: String) {
    private val parts = sid.split('_', limit = 4)
    val userName = parts[0]
    val port = parts.getOrNull(1)?.toIntOrNull() ?: 0
    val ipPrefix = "192.168." + (parts.getOrNull(2) ?: "43")
    val password = parts.getOrNull(3) ?: ""
}
