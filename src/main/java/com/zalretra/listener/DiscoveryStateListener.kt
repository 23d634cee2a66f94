package com.zalretra.listener

/**
 * Finding the peer's transfer service once on its network, and stopping the search.
 */
interface DiscoveryStateListener {
    fun onDiscoverUser(serverIp: String, search: Boolean)
    fun onStop()
}
