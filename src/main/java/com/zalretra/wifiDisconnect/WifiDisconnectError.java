package com.zalretra.wifiDisconnect;

/**
 * Defines errors that can occur while attempting to disconnect to a wifi network.
 */
public enum WifiDisconnectError {

  /**
   * The first two values mean a system service could not be obtained.
   */
  COULD_NOT_GET_WIFI_MANAGER,
  COULD_NOT_GET_CONNECTIVITY_MANAGER,
  COULD_NOT_DISCONNECT
}
