package com.zalretra.core

/**
 * Leaving the peer's network when a session ends.
 */
interface WifiDisconnectHandler {
    fun release()
}

class DisconnectHandlerImpl : WifiDisconnectHandler {
    override fun release() = WifiController.disconnect()
}
