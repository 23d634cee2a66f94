/*
 * Keeps one process-wide Application reference, assigned from outside, and uses it for the
 * Bluetooth adapter and string resources. It also probes a fixed list of ports and the device's
 * network interfaces. The application must be assigned before getApplication, bluetoothAdapter or
 * getString is used, or the !! throws NullPointerException.
 */
package com.elvino.common

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import java.io.IOException
import java.net.NetworkInterface
import java.net.ServerSocket

@SuppressLint("MissingPermission")
object CommonUtils {
    /**
     * findFreePort returns an index into this array, not the port number itself.
     */
    private val ports = intArrayOf(55283, 55157, 61791)

    @JvmField
    var application: Application? = null

    @JvmStatic
    fun getApplication(): Application {
        return application!!
    }

    /**
     * Computed once on first access, and a null result is cached too; the NONE mode adds no
     * locking, so concurrent first access from two threads may run this block twice.
     */
    val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        } else {
            BluetoothAdapter.getDefaultAdapter()
        }
    }

    // Returns the index of the first port in ports that can be bound, or -1 if none is free.
    internal fun findFreePort(): Int {
        for (i in ports.indices) {
            val p = ports[i]
            var success = false
            try {
                // Binding and at once closing only shows the port was free at that moment; another
                // socket can take it before the caller binds it.
                ServerSocket(p).close()
                success = true
            } catch (e: IOException) {
            }

            // For example, if 55283 is busy and 55157 binds, the result is 1.
            if (success) return i
        }

        return -1
    }

    // Returns a site-local address, preferring one on the 192.168.43.x hotspot subnet.
    internal fun getLocalIp(): String {
        var ip = ""
        try {
            val enumeration = NetworkInterface.getNetworkInterfaces() ?: return ip
            while (enumeration != null && enumeration.hasMoreElements()) {
                val iface = enumeration.nextElement()
                val ias = iface?.inetAddresses ?: continue

                while (ias != null && ias.hasMoreElements()) {
                    val inetAddress = ias.nextElement()
                    if (inetAddress != null && inetAddress.isSiteLocalAddress) {
                        // Each site-local address overwrites ip, so without a 192.168.43 match the
                        // last site-local address seen is returned, or "" if none was found.
                        ip = inetAddress.hostAddress ?: ""
                        if (ip.startsWith("192.168.43")) {
                            return ip
                        }
                    }
                }
            }
        } catch (ignore: Exception) {

        }

        // If an exception interrupts the walk, whatever address was recorded before it is
        // returned.
        return ip
    }

    @JvmStatic
    fun getString(@StringRes id: Int): String {
        return getApplication().resources.getString(id)
    }


}
