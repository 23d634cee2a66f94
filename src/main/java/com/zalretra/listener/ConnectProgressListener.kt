package com.zalretra.listener

/**
 * Start and failure of a connect attempt; ip is the DHCP server address of the network.
 */
interface ConnectProgressListener {
    fun onStart()
    fun onFailure(ip: String, failed: Boolean)
}
