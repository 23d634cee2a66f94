/*
 * Replaces the base start and close steps with the API level O local-only hotspot, holding the
 * current reservation and a string state that decides what happens to reservations the system
 * delivers later. startHotspot2 sets START and either requests a hotspot or, when one is held,
 * closes it and schedules a restart 600 ms later on the main looper. onStarted stores the
 * reservation and announces its config only while START is set; isRunning and every stop, failure
 * or error path set CANCEL, so a late reservation is closed at once.
 */
package com.elvino.hotspot.controller

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import com.elvino.hotspot.manager.WifiApManager

class HotspotControllerApi26 : HotspotControllerApi25() {
    private var reservation: WifiManager.LocalOnlyHotspotReservation? = null
    private val handler = Handler(Looper.getMainLooper())
    private val reservations = arrayListOf<WifiManager.LocalOnlyHotspotReservation>()
    /**
     * Starts as STATE_CANCEL_HOTSPOT, so a reservation that appears before any start request is
     * closed.
     */
    private var state = "STATE_CANCEL_HOTSPOT"

    @RequiresApi(Build.VERSION_CODES.O)
    override fun startHotspot2(wifiConfig: WifiConfiguration?): Boolean {
        state = "STATE_START_HOTSPOT"
        return try {
            if (reservation == null) {
                startLocalOnlyHotspot2()
            } else {
                reservation!!.close()
                // Removing first keeps at most one restart pending however often this is called.
                handler.removeCallbacks(restartTask)
                handler.postDelayed(restartTask, 600)
            }
            true
        } catch (e: Exception) {
            Log.e("HotspotControllerApi26", "startHotspot: $e")
            errorListeners.forEach { it.onStopError(e) }
            handler.removeCallbacks(restartTask)
            false
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startLocalOnlyHotspot2() {
        try {
            val callback = object : WifiManager.LocalOnlyHotspotCallback() {
                override fun onStarted(reservation: WifiManager.LocalOnlyHotspotReservation) {
                    super.onStarted(reservation)
                    when (state) {
                        "STATE_START_HOTSPOT" -> {
                            state = "STATE_OPEN_HOTSPOT"
                            this@HotspotControllerApi26.reservation = reservation
                            reservations.add(reservation)
                            // The config comes from the system-created reservation; the wifiConfig
                            // argument is not used by this override.
                            val config: WifiConfiguration? = reservation.wifiConfiguration
                            configListeners.forEach { it.onConfigChanged(config) }
                            hotspotListeners.forEach { it.onConfigCreated(config) }
                        }
                        // A reservation that arrives after cancelling is released at once
                        "STATE_CANCEL_HOTSPOT" -> {
                            reservation.close()
                        }
                    }
                }

                override fun onStopped() {
                    super.onStopped()
                    state = "STATE_CANCEL_HOTSPOT"
                    hotspotListeners.forEach { it.onReady() }
                }

                override fun onFailed(reason: Int) {
                    super.onFailed(reason)
                    state = "STATE_CANCEL_HOTSPOT"
                    hotspotListeners.forEach { it.onSsidChanged(reason.toString()) }
                }
            }
            // A null handler delivers the callbacks on the main thread, the same looper that runs
            // restartTask.
            WifiApManager.wifiManager.value!!.startLocalOnlyHotspot(
                callback,
                null
            )
        } catch (e: Exception) {
            Log.e("HotspotControllerApi26", "startHotspot: $e")
            state = "STATE_CANCEL_HOTSPOT"
            errorListeners.forEach { it.onEnableError(e) }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun isRunning(): Boolean {
        // Unlike the base version this never calls WifiApManager; it cancels a pending restart and
        // releases the held reservation, always returning true.
        state = "STATE_CANCEL_HOTSPOT"
        handler.removeCallbacks(restartTask)
        hotspotListeners.forEach { it.onStarted() }
        reservation?.close()
        reservation = null
        return true
    }

    private val restartTask = RestartTask()

    private inner class RestartTask : Runnable {
        override fun run() {
            // The version check guards the O-only call because Runnable.run carries no RequiresApi
            // annotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startLocalOnlyHotspot2()
            }
        }
    }
}
