/*
 * Runs repeated Bluetooth discovery and reports each named device once per round to a single
 * listener. startScan reports bonded devices and restarts discovery, while DeviceFoundReceiver
 * adds discovered devices to the same shared devices list. ScanRunnable reruns startScan every
 * scanInterval milliseconds on the main looper for as long as listener is set. stopScan
 * unregisters whatever receiver is stored, cancels discovery, drops the pending task and clears
 * devices and listener, which also ends the loop.
 */
package com.elvino.common.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.elvino.common.CommonUtils

@SuppressLint("MissingPermission")
object BluetoothScanner {

    interface DeviceFoundListener {
        fun onDeviceFound(device: BluetoothDevice)
    }

    class DeviceFoundReceiver : BroadcastReceiver() {

        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }

            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    val deviceName = device.name
                    val deviceAddress = device.address

                    // Devices with a null or blank name are skipped and never reach the listener;
                    // contains relies on BluetoothDevice equality, which compares addresses, so a
                    // device reported twice by discovery is passed on only once.
                    if (!deviceName.isNullOrBlank()) {
                        if (!devices.contains(device)) {
                            devices.add(device)
                            listener?.onDeviceFound(device)
                        }
                    }
                }

            }
        }
    }

    class ScanRunnable : Runnable {
        override fun run() {
            // With no listener the task does not repost itself, so clearing listener stops the
            // loop.
            if (listener != null) {
                startScan()

                // Removing first keeps at most one scanTask pending even if run is also called
                // directly.
                handler.removeCallbacks(scanTask)
                handler.postDelayed(scanTask, scanInterval)
            }
        }
    }

    var receiver: DeviceFoundReceiver? = null
    var listener: DeviceFoundListener? = null

    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = CommonUtils.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        } else {
            BluetoothAdapter.getDefaultAdapter()
        }
    }

    val devices: ArrayList<BluetoothDevice> = ArrayList()
    val handler = Handler(Looper.getMainLooper())
    val scanTask = ScanRunnable()
    /**
     * Delay in milliseconds between scan rounds; a new value takes effect at the next repost.
     */
    var scanInterval = 12000L

    @JvmName("bluetoothAdapterOrNull")
    private fun getBluetoothAdapter(): BluetoothAdapter? {
        return bluetoothAdapter
    }

    // Reports already bonded devices, then restarts discovery for new ones.
    fun startScan() {
        // Clearing lets devices from an earlier round be reported again in each new round.
        devices.clear()

        val adapter = getBluetoothAdapter()
        if (adapter != null) {
            val devices = adapter.bondedDevices
            if (devices != null && devices.size > 0) {
                for (device in devices){
                    val deviceName = device.name
                    val deviceAddress = device.address

                    if (!deviceName.isNullOrBlank()) {
                        if (!this.devices.contains(device)) {
                            this.devices.add(device)
                            listener?.onDeviceFound(device)
                        }
                    }

                }
            }

            // Cancelling before starting makes every round begin a fresh discovery instead of
            // joining a running one; the result of startDiscovery is ignored.
            adapter.cancelDiscovery()
            adapter.startDiscovery()
        }
    }

    fun stopScan() {
        // The reference is nulled after unregistering so a second stopScan does not unregister it
        // again, which would throw IllegalArgumentException.
        receiver?.let {
            CommonUtils.getApplication().unregisterReceiver(it)
            receiver = null
        }
        getBluetoothAdapter()?.cancelDiscovery()
        handler.removeCallbacks(scanTask)
        devices.clear()
        listener = null
    }
}
