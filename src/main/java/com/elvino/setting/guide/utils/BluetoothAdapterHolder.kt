/*
 * Creates the Bluetooth adapter once on first access, without locking, and caches the result even
 * when it is null.
 */
package com.elvino.setting.guide.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

@SuppressLint("MissingPermission")
object BluetoothAdapterHolder {
    @JvmField val bluetoothAdapter: Lazy<BluetoothAdapter?> = lazy(LazyThreadSafetyMode.NONE, BluetoothAdapterInitializer)
}
