/*
 * Supplies the lazy Bluetooth adapter: from API 18 it asks the BluetoothManager system service,
 * and on older releases it uses the static default adapter; either can yield null on hardware
 * without Bluetooth.
 */
package com.elvino.setting.guide.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import com.elvino.common.CommonUtils

internal object BluetoothAdapterInitializer : () -> BluetoothAdapter? {
    override fun invoke(): BluetoothAdapter? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = CommonUtils.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        } else {
            BluetoothAdapter.getDefaultAdapter()
        }
    }
}
