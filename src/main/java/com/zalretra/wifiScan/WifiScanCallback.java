package com.zalretra.wifiScan;

/**
 * Used to notify code when a wifi scan has finished.
 */
public interface WifiScanCallback {
}
