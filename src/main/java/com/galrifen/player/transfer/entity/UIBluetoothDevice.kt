/*
 * A scanned Bluetooth device for display; updateTime defaults to the creation time and counts in
 * data-class equality.
 */
package com.galrifen.player.transfer.entity

import com.elvino.common.protocol.BtScanInfo

data class UIBluetoothDevice(
    val name: String,
    var updateTime: Long = System.currentTimeMillis(),
    val iconIndex: Int = 0,
    val btScanInfo: BtScanInfo
)
