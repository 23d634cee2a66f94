/*
 * Adds the system write-settings permission flow on Android 6.0 and later. canWriteSettings
 * reports whether the app holds the permission, and launchSettings opens the permission screen for
 * this app. Everything else comes from GuideController.
 */
package com.elvino.setting.guide.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;

import com.elvino.common.CommonUtils;
import com.elvino.setting.guide.utils.BluetoothAdapterHolder;

public class WriteSettingsGuide extends GuideController {

    public WriteSettingsGuide() { }

    @Override
    public void launchSettings(ActivityResultLauncher<Intent> activityResultLauncher) {
        kotlin.Lazy adapterHolder = BluetoothAdapterHolder.bluetoothAdapter;
        // The package URI limits the MANAGE_WRITE_SETTINGS screen to this app; below M the intent
        // is null and nothing is launched.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new Intent("android.settings.action.MANAGE_WRITE_SETTINGS").setData(Uri.parse("package:" + CommonUtils.getApplication().getPackageName())) : null;
        ComponentName componentName = intent != null ? intent.resolveActivity(CommonUtils.getApplication().getPackageManager()) : null;
        // The screen opens only when an activity resolves and a launcher is given; otherwise the
        // call does nothing.
        if (componentName != null && activityResultLauncher != null) activityResultLauncher.launch(intent);
    }

    @Override
    public boolean canWriteSettings() {
        kotlin.Lazy adapterHolder = BluetoothAdapterHolder.bluetoothAdapter;
        // Settings.System.canWrite exists only from API 23, hence the guard; earlier levels report
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(CommonUtils.getApplication()) : false;
    }
}
