/*
 * Mutable holder for a transfer peer's sender flag, ids, name and avatar type.
 */
package com.elvino.file.transfer.protocol.model

data class BaseTransferUser(
    var isSender: Boolean = false,
    var fromSid: String = "",
    var fromDid: String = "",
    var username: String = "",
    var avatarType: Int = 0
)
