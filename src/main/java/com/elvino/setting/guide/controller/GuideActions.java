/*
 * Contract for version-specific steps in hotspot and Wi-Fi setup: permission checks, opening
 * system screens through an ActivityResultLauncher, toggling the hotspot or Wi-Fi, and applying a
 * WifiConfiguration. Methods that take a launcher start an activity, and its result goes back to
 * the callback the caller registered with that launcher.
 */
package com.elvino.setting.guide.controller;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import androidx.activity.result.ActivityResultLauncher;

public interface GuideActions {
    boolean canWriteSettings();
    void launchSettings(ActivityResultLauncher<Intent> activityResultLauncher);
    boolean requestHotspot(boolean enabled, ActivityResultLauncher<Intent> activityResultLauncher);
    boolean setHotspotEnabled(boolean enabled);
    boolean isAvailable();
    boolean isLegacy();
    boolean hasPermission();
    void requestWriteSettings(ActivityResultLauncher<Intent> activityResultLauncher);
    void requestPanelPermission(ActivityResultLauncher<Intent> activityResultLauncher);
    boolean isSupported();
    boolean configure(WifiConfiguration config);
    void setWifiEnabled2(boolean enabled);
    boolean requestLocation(ActivityResultLauncher<Intent> activityResultLauncher);
}
