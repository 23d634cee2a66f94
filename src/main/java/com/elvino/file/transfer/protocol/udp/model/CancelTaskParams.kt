/*
 * Holds a cancel request: timestamp defaults to 0, and cancelList may be null.
 */
package com.elvino.file.transfer.protocol.udp.model

import com.elvino.file.transfer.protocol.TransferObject

data class CancelTaskParams(
    var timestamp: Long = 0,
    var cancelList: List<TransferObject>?
)
