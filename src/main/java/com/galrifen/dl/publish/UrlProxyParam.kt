/*
 * An immutable bundle of proxy options whose equality and hash cover all eight fields, so two
 * instances with the same values compare equal and hash alike.
 */
package com.galrifen.dl.publish

class UrlProxyParam(
    public val referrer: String? = null,
    public val source: String? = null,
    public val btIndex: Int = -1,
    public val btHash: String? = null,
    public val ext: Map<String, String>? = null,
    public val videoDecrypt: Boolean = false,
    public val exportLAN: Boolean = false,
    public val limitBytesPerSec: Long = 0L
) {

    /**
     * Compares field by field and stops at the first difference; ext uses Map equality, so two
     * maps with the same entries match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is UrlProxyParam) {

            if (referrer != other.referrer) return false
            if (source != other.source) return false
            if (btIndex != other.btIndex) return false
            if (btHash != other.btHash) return false
            if (ext != other.ext) return false
            if (videoDecrypt != other.videoDecrypt) return false
            if (exportLAN != other.exportLAN) return false
            if (limitBytesPerSec != other.limitBytesPerSec) return false

            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Uses the 31-multiplier scheme over the same fields as equals, with null counting as 0
        // and booleans as 1 or 0; two default instances therefore give the same hash.
        var result = referrer?.hashCode() ?: 0
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + btIndex
        result = 31 * result + (btHash?.hashCode() ?: 0)
        result = 31 * result + (ext?.hashCode() ?: 0)
        result = 31 * result + (if (videoDecrypt) 1 else 0)
        result = 31 * result + (if (exportLAN) 1 else 0)
        result = 31 * result + limitBytesPerSec.hashCode()
        return result
    }

    override fun toString(): String {
        return "UrlProxyParam(referrer=$referrer, source=$source, btIndex=$btIndex, btHash=$btHash, ext=$ext, videoDecrypt=$videoDecrypt, exportLAN=$exportLAN, limitBytesPerSec=$limitBytesPerSec)"
    }
}
