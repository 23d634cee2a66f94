package com.zalretra

/**
 * The Wi-Fi connector WifiConnectHelper holds; WifiUtils is the one implementation.
 */
interface WifiBase
