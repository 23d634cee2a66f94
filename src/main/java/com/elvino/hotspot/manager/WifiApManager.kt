package com.elvino.hotspot.manager

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.elvino.common.CommonUtils

/**
 * The system's soft-AP calls, which WifiManager hides: each goes through reflection and throws
 * what the call throws.
 */
object WifiApManager {

    val wifiManager: Lazy<WifiManager?> = lazy {
        CommonUtils.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }

    private fun call(name: String, types: Array<Class<*>>, vararg args: Any?): Any? {
        val method = WifiManager::class.java.getDeclaredMethod(name, *types)
        method.isAccessible = true
        return method.invoke(wifiManager.value!!, *args)
    }

    val wifiApState: Int
        get() = call("getWifiApState", arrayOf()) as Int

    val wifiApConfiguration: WifiConfiguration?
        get() = call("getWifiApConfiguration", arrayOf()) as WifiConfiguration?

    fun setWifiApConfiguration(config: WifiConfiguration?): Boolean =
        call("setWifiApConfiguration", arrayOf(WifiConfiguration::class.java), config) as Boolean

    fun startWifiAp(config: WifiConfiguration?) {
        call("setWifiApEnabled", arrayOf(WifiConfiguration::class.java, Boolean::class.javaPrimitiveType!!), config, true)
    }

    fun closeWifiAp() {
        call("setWifiApEnabled", arrayOf(WifiConfiguration::class.java, Boolean::class.javaPrimitiveType!!), null, false)
    }
}
