/*
 * Holds an update download's URL, version name and version code, with value equality and hashing
 * over all three fields. Two instances built from the same three values are equal and hash alike,
 * so they can serve as map or set keys.
 */
package com.galrifen.up.bean

class DownloadInfo(val url: String, val verName: String, val verCode: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DownloadInfo) {
            return false
        }
        if (url != other.url) {
            return false
        }
        if (verName != other.verName) {
            return false
        }
        return verCode == other.verCode
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination in field order url, verName, verCode, matching the
        // fields compared in equals.
        var result = url.hashCode()
        result = 31 * result + verName.hashCode()
        result = 31 * result + verCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloadInfo(url=$url, verName=$verName, verCode=$verCode)"
    }
}
