/*
 * On Android 10 and later, a hotspot request opens the system Wi-Fi settings panel through the
 * given launcher instead of toggling anything directly. All other behaviour is inherited from
 * WifiGuide.
 */
package com.elvino.setting.guide.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;

import com.elvino.common.CommonUtils;

public class PanelGuide extends WifiGuide {

    public PanelGuide() { }

    @Override
    public boolean requestHotspot(boolean enabled, ActivityResultLauncher<Intent> activityResultLauncher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (activityResultLauncher != null) {
                Intent intent = new Intent("android.settings.panel.action.WIFI");
                ComponentName componentName = intent.resolveActivity(CommonUtils.getApplication().getPackageManager());
                // Checking resolveActivity avoids launching an intent that no activity can handle;
                // with a null launcher, nothing is launched.
                if (componentName != null) activityResultLauncher.launch(intent);
            }
            // Every branch returns false, including after a launch, so the result cannot show
            // whether the panel opened.
            return false;
        }
        return false;
    }
}
