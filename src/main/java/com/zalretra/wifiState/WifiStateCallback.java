package com.zalretra.wifiState;

/**
 * Used to notify other code when the wifi enabled state changes.
 */
public interface WifiStateCallback {
}
