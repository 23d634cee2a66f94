package com.zalretra.core

import com.zalretra.listener.DiscoveryStateListener

/**
 * Set up by the app at start: who searches for the peer once a network is joined.
 */
object WifiCoreConfig {
    var discoveryListener: DiscoveryStateListener? = null
}
