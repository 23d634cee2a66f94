/*
 * Identifies a thumbnail request by sender, receiver, source path and timestamp. Two requests that
 * differ only in displayName are equal and share a hash, so they collapse into one entry in hashed
 * collections.
 */
package com.elvino.file.transfer.protocol.udp.model

data class ThumbnailTaskParams(
    var fromUser: String,
    var toUser: String,
    var fromPath: String,
    var displayName: String,
    var timestamp: Long
) {
    // displayName takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and objects of any other class before the smart cast.
        if (javaClass != other?.javaClass) return false
        other as ThumbnailTaskParams
        if (fromUser != other.fromUser) return false
        if (toUser != other.toUser) return false
        if (fromPath != other.fromPath) return false
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        // Folds the same four fields that equals checks, using 31 as the multiplier, so equal
        // instances always hash alike.
        var result = fromUser.hashCode()
        result = 31 * result + toUser.hashCode()
        result = 31 * result + fromPath.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
