/*
 * Wraps the single TransferObject that a resend request carries.
 */
package com.elvino.file.transfer.protocol.udp.model

import com.elvino.file.transfer.protocol.TransferObject

data class ResendTaskParams(var transferObject: TransferObject)
