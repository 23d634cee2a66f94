/*
 * Wraps a scan result for display, named by its ssid, with updateTime and iconIndex left at their
 * defaults.
 */
@file:JvmName("UIBluetoothDeviceKt")

package com.galrifen.player.transfer.entity

import com.elvino.common.protocol.BtScanInfo

fun BtScanInfo.toUIBluetoothDevice(): UIBluetoothDevice {
    return UIBluetoothDevice(ssid, btScanInfo = this)
}
