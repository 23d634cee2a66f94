/*
 * Mutable file description whose equality compares all five fields.
 */
package com.elvino.file.transfer.protocol

data class TransferFile(
    var filepath: String,
    var displayName: String,
    var filesize: Long,
    var type: Int,
    var objectJson: String
)
