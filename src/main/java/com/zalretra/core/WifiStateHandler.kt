package com.zalretra.core

/**
 * Wi-Fi state part of WifiController (its calls live in WifiConnectHelper).
 */
interface WifiStateHandler

class StateHandlerImpl : WifiStateHandler
