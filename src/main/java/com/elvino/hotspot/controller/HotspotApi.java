/*
 * Contract for storing and reading a WifiConfiguration and for boolean checks on an integer state.
 */
package com.elvino.hotspot.controller;

import android.net.wifi.WifiConfiguration;

public interface HotspotApi {
    boolean saveConfig(WifiConfiguration config);
    boolean checkState(int state);
    WifiConfiguration getConfig();
    boolean isStateActive(int state);
}
