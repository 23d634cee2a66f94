package com.zalretra.wifiConnect

/**
 * Steps of the Android 10+ network request.
 */
interface AndroidQStateListener {
    fun onStartConnect()
    fun onAvailable()
    fun onUnavailable()
    fun onLost()
}
