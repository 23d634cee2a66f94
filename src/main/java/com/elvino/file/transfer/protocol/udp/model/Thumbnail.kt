/*
 * Carries a thumbnail's addressing fields and optional bytes; the generated equality compares blob
 * by array reference.
 */
package com.elvino.file.transfer.protocol.udp.model

data class Thumbnail(
    var fromUser: String,
    var toUser: String,
    var fromPath: String,
    var displayName: String,
    var timestamp: Long,
    var blob: ByteArray?,
    )
