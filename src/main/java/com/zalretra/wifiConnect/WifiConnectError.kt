package com.zalretra.wifiConnect

/**
 * Why a connect attempt failed.
 */
enum class WifiConnectError {
    COULD_NOT_ENABLE_WIFI,
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    AUTHENTICATION_ERROR_OCCURRED,
    TIMEOUT_OCCURRED,
    COULD_NOT_CONNECT,
    ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION
}
