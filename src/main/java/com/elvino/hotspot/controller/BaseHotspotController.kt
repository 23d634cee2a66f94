/*
 * Drives the system access point through WifiApManager and reports outcomes to three listener
 * lists, passing most caught exceptions to an error-listener hook instead of throwing. saveConfig
 * is the start path: it sends onFailed, then startHotspot2 switches Wi-Fi off, closes any running
 * AP through isRunning, starts the AP and announces the config. startHotspot2 and isRunning are
 * open, so a subclass can replace the start and close steps while keeping these lists and their
 * notifications.
 */
package com.elvino.hotspot.controller

import android.net.wifi.WifiConfiguration
import android.util.Log
import com.elvino.common.CommonUtils
import com.elvino.hotspot.listener.ConfigListener
import com.elvino.hotspot.listener.ErrorListener
import com.elvino.hotspot.listener.HotspotListener
import com.elvino.hotspot.manager.WifiApManager
import com.elvino.hotspot.utils.HotspotUtils

open class BaseHotspotController : HotspotManager, HotspotApi {

    /**
     * Listeners are called in registration order; setListener and setErrorListener skip
     * duplicates, and HotspotFacade registers its own pair at startup.
     */
    protected val hotspotListeners = arrayListOf<HotspotListener>()
    protected val configListeners = arrayListOf<ConfigListener>()
    protected val errorListeners = arrayListOf<ErrorListener>()


    protected open fun startHotspot2(wifiConfig: WifiConfiguration?): Boolean {
        return try {
            WifiApManager.wifiManager.run {
                if (value!!.isWifiEnabled) {
                    value!!.isWifiEnabled = false
                }
            }
            // Closes any running AP and fires onStarted first; its boolean is ignored because it
            // catches its own errors.
            isRunning()
            WifiApManager.startWifiAp(wifiConfig)
            configListeners.forEach { it.onConfigChanged(wifiConfig) }
            hotspotListeners.forEach { it.onConfigCreated(wifiConfig) }
            true
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "startHotspot: $e")
            errorListeners.forEach {
                it.onCreateError(e)
            }
            // Hotspot listeners get the exception text through onSsidChanged, which the facade's
            // listener publishes as status 400.
            hotspotListeners.forEach { it.onSsidChanged(e.toString()) }
            false
        }
    }

    override fun startHotspot(wifiConfig: WifiConfiguration?): Boolean {
        try {
            return WifiApManager.setWifiApConfiguration(wifiConfig)
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "setWifiApConfiguration: $e")
            errorListeners.forEach {
                it.onConfigError(e)
            }
        }
        return false

    }

    override fun isEnabled(): Boolean {
        // 14 is the failed AP state, 13 the enabled one
        val state = try {
            WifiApManager.wifiApState
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "getWifiApState: $e")
            errorListeners.forEach {
                it.onDisableError(e)
            }
            14
        }
        // isStateActive is open, so a subclass decides; with the rule here only 13 is active and
        // the fallback 14 gives false.
        return isStateActive(state)
    }

    override fun getActiveConfig(): WifiConfiguration? {
        return try {
            WifiApManager.wifiApConfiguration
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "getWifiApConfiguration: $e")
            errorListeners.forEach {
                it.onUnknownError(e)
            }
            null
        }
    }

    override fun saveConfig(config: WifiConfiguration?): Boolean {
        hotspotListeners.forEach {
            // onFailed runs before the start attempt; the facade's listener clears the stored
            // state on it before the new result arrives.
            it.onFailed()
        }
        return startHotspot2(config)

    }

    override fun setListener(listener: HotspotListener) {
        if (!this.hotspotListeners.contains(listener)) {
            this.hotspotListeners.add(listener)
        }
    }

    override fun isRunning(): Boolean {
        try {
            // On success every hotspot listener gets onStarted; a close failure goes to
            // onPermissionError and false is returned.
            WifiApManager.closeWifiAp()
            hotspotListeners.forEach { it.onStarted() }
            return true
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "closeWifiAp: $e")
            errorListeners.forEach { it.onPermissionError(e) }
        }
        return false

    }

    override fun checkState(count: Int): Boolean {
        // Asks HotspotFacade, which uses its own controller instance, not this object's isEnabled.
        var result = HotspotFacade.isEnabled()
        if (!result) {
            val ip = CommonUtils.getLocalIp()
            // When this device holds the default hotspot address, check it with ping
            if (ip == "192.168.43.1") {
                val runtime = Runtime.getRuntime()
                var p: Process? = null
                try {
                    p = runtime.exec("ping -c $count $ip")
                    if (p.waitFor() == 0) {
                        result = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        p?.inputStream?.close()
                        p?.errorStream?.close()
                        p?.outputStream?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    p?.destroy()
                }
            }
        }
        return result
    }

    override fun setErrorListener(errorListener: ErrorListener) {
        if (!this.errorListeners.contains(errorListener)) {
            this.errorListeners.add(errorListener)
        }
    }

    override fun release() {
        isRunning()
        hotspotListeners.forEach { it.onStopped() }
    }

    override fun getConfig(): WifiConfiguration? {
        return try {
            // Builds a new configuration rather than reading the active one; a failure is reported
            // as onTimeoutError and gives null.
            HotspotUtils.createConfig(null, null, 3)
        } catch (e: Exception) {
            Log.e("BaseHotspotController", "createWifiConfigToAp: $e")
            errorListeners.forEach { it.onTimeoutError(e) }
            null
        }
    }

    override fun isStateActive(state: Int): Boolean {
        return state == 13
    }

}
