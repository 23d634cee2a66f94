/*
 * Static device and app queries whose results are cached in public fields: the CPU count by a
 * flag, the version code while it is above zero and the version name while it is non-null. Brand
 * and model come straight from Build, trimmed and never null, and both version getters fill their
 * fields through one loadPackageInfo call.
 */
package com.galrifen.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.galrifen.base.log.VLog;

import java.io.File;
import java.io.FileFilter;

public class DeviceInfo {

    public static boolean cpuCountCached;
    public static int cpuCores = 1;
    public static long versionCode;
    public static String versionName;

    public DeviceInfo() {
    }

    @NonNull
    public static String getBrand() {
        String brand = Build.BRAND;
        return brand == null ? "" : brand.trim();
    }

    @NonNull
    public static String getModel() {
        String model = Build.MODEL;
        return model == null ? "" : model.trim();
    }

    /**
     * The first call counts cpu entries under sysfs, falls back to the runtime count when that
     * gives one or fewer, and caches the result even if both sources fail.
     */
    public static int getCpuCount() {
        if(cpuCountCached) {
            return cpuCores;
        } else {
            try {
                // accepts entries named "cpu" followed only by digits
                class CpuFilter implements FileFilter {
                    public boolean accept(File file) {
                        String name = file.getName();
                        // For example cpu0 and cpu12 pass, cpufreq fails at the f, and a bare cpu
                        // passes because the digit loop does not run.
                        if(name.startsWith("cpu")) {
                            for(int i = 3; i < name.length(); ++i) {
                                if(!Character.isDigit(name.charAt(i))) {
                                    return false;
                                }
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                File dir = new File("/sys/devices/system/cpu/");
                cpuCores = dir.listFiles(new CpuFilter()).length;
            } catch (Throwable ignored) {
            }

            if(cpuCores <= 1) {
                cpuCores = Runtime.getRuntime().availableProcessors();
            }

            cpuCountCached = true;
            VLog.info("getCpuCoreCount: " + cpuCores);
            return cpuCores;
        }
    }

    public static long getVersionCode(@NonNull Context context) {
        // A code of 0 counts as not loaded, so an app whose code stays 0 reloads package info on
        // every call.
        if(versionCode > 0L) {
            return versionCode;
        } else {
            DeviceInfo.loadPackageInfo(context);
            return versionCode;
        }
    }

    public static String getVersionName(@NonNull Context context) {
        if(versionName != null) {
            return versionName;
        } else {
            DeviceInfo.loadPackageInfo(context);
            return versionName;
        }
    }

    public static void loadPackageInfo(@NonNull Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.
                    getPackageInfo(context.getPackageName(), 16384);
            // On a null result both fields keep their old values.
            if(packageInfo == null) {
                return;
            }

            versionName = packageInfo.versionName;
            // getLongVersionCode exists from API 28; older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
