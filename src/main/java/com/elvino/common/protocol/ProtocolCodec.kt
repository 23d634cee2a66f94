package com.elvino.common.protocol

import android.util.Base64

/**
 * Encodes the hotspot password for the connect URL; BtScanInfo.decodePassword reads it back.
 */
object ProtocolCodec {
    const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    @JvmStatic
    fun encodePassword(password: String?): String =
        Base64.encodeToString((password ?: "").toByteArray(Charsets.UTF_8), FLAGS)
}
