/*
 * Single entry point that forwards GuideActions calls to one version-specific implementation and
 * VersionCheck calls to a DefaultVersionCheck. The static initializer chooses the implementation
 * once, when the class loads, by SDK level: Q and later use PanelGuide, O to P use WifiGuide, M to
 * N_MR1 use WriteSettingsGuide, and older levels use GuideController. These classes extend one
 * another, so each newer level inherits older behaviour and overrides only what differs. Both
 * delegate fields are public, static and mutable, so reassigning one changes the behaviour for
 * every caller.
 */
package com.elvino.setting.guide.controller;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;

public final class GuideFacade implements GuideActions, VersionCheck {

    /**
     * Shared instance. Because the delegates are static, any instance forwards to the same
     * objects.
     */
    public static final GuideFacade instance = new GuideFacade();

    public static GuideActions guideDelegate;
    public static VersionCheck versionChecks;

    static {
        // Branches go from the highest level down, because each later test checks only a lower
        // bound; on API 28, for example, the Q test fails and the O test selects WifiGuide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            guideDelegate = new PanelGuide();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            guideDelegate = new WifiGuide();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            guideDelegate = new WriteSettingsGuide();
        } else {
            guideDelegate = new GuideController();
        }

        // Version checks always use DefaultVersionCheck, whichever guide was chosen, so they
        // reflect the raw SDK level.
        versionChecks = new DefaultVersionCheck();
    }

    @Override
    public void setWifiEnabled2(boolean enabled) {
        // When the delegate reports unsupported, the call does nothing and nothing tells the
        // caller.
        if (isSupported()) {
            guideDelegate.setWifiEnabled2(enabled);
        }
    }

    @Override
    public boolean configure(WifiConfiguration config) {
        return guideDelegate.configure(config);
    }

    @Override
    public boolean isSupported() {
        return guideDelegate.isSupported();
    }

    @Override
    public void requestPanelPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        guideDelegate.requestPanelPermission(activityResultLauncher);
    }

    @Override
    public void requestWriteSettings(ActivityResultLauncher<Intent> activityResultLauncher) {
        guideDelegate.requestWriteSettings(activityResultLauncher);
    }

    @Override
    public boolean hasPermission() {
        return guideDelegate.hasPermission();
    }

    @Override
    public boolean isOreoOrLater() {
        return versionChecks.isOreoOrLater();
    }

    @Override
    public boolean isNougatMr1() {
        return versionChecks.isNougatMr1();
    }

    @Override
    public boolean isLegacy() {
        return guideDelegate.isLegacy();
    }

    @Override
    public boolean isAvailable() {
        return guideDelegate.isAvailable();
    }

    @Override
    public boolean isMarshmallowOrLater() {
        return versionChecks.isMarshmallowOrLater();
    }

    @Override
    public boolean setHotspotEnabled(boolean enabled) {
        return guideDelegate.setHotspotEnabled(enabled);
    }

    @Override
    public boolean isPreOreo() {
        return versionChecks.isPreOreo();
    }

    @Override
    public boolean isOreoSupported() {
        return versionChecks.isOreoSupported();
    }

    @Override
    public boolean requestHotspot(boolean enabled, ActivityResultLauncher<Intent> activityResultLauncher) {
        return guideDelegate.requestHotspot(enabled, activityResultLauncher);
    }

    @Override
    public boolean canWriteSettings() {
        return guideDelegate.canWriteSettings();
    }

    @Override
    public boolean isOreoFeatureOn() {
        return versionChecks.isOreoFeatureOn();
    }

    @Override
    public void launchSettings(ActivityResultLauncher<Intent> activityResultLauncher) {
        guideDelegate.launchSettings(activityResultLauncher);
    }

    @Override
    public boolean requestLocation(ActivityResultLauncher<Intent> activityResultLauncher) {
        return guideDelegate.requestLocation(activityResultLauncher);
    }
}
