package com.zalretra.wifiRemove;

/**
 * Defines errors that can occur while attempting to remove a wifi network.
 */
public enum WifiRemoveError {

  COULD_NOT_GET_WIFI_MANAGER,
  COULD_NOT_GET_CONNECTIVITY_MANAGER,
  COULD_NOT_REMOVE
}
