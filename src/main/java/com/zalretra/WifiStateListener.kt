package com.zalretra

/**
 * Told when Wi-Fi has been switched on.
 */
interface WifiStateListener {
    fun onEnabled()
}
