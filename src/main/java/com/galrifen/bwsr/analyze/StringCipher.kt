package com.galrifen.bwsr.analyze

import android.util.Base64

/**
 * Reads script files written by ScriptHelper.encode: Base64 text of the data XORed with the same repeating key.
 */
object StringCipher {
    @JvmStatic
    fun xorDecode(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val bytes = Base64.decode(text, Base64.DEFAULT)
        val key = com.redefine.stringprog.ext.a.a("tibxowjenbuf").toByteArray(Charsets.UTF_8)
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return String(bytes, Charsets.UTF_8)
    }
}
