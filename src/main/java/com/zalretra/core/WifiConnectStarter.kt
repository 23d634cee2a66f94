package com.zalretra.core

/**
 * Connect part of WifiController (WifiController.connect itself starts an attempt).
 */
interface WifiConnectStarter

class ConnectStarterImpl : WifiConnectStarter
