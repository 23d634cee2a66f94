/*
 * Contract for a hotspot controller: start it from a WifiConfiguration, query its running and
 * enabled status and active configuration, attach listeners, and release it.
 */
package com.elvino.hotspot.controller;

import android.net.wifi.WifiConfiguration;

import com.elvino.hotspot.listener.ErrorListener;
import com.elvino.hotspot.listener.HotspotListener;

public interface HotspotManager {
    boolean isRunning();
    boolean isEnabled();
    boolean startHotspot(WifiConfiguration config);
    void setListener(HotspotListener listener);
    void setErrorListener(ErrorListener errorListener);
    WifiConfiguration getActiveConfig();
    void release();
}
