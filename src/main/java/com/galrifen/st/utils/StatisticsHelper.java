/*
 * Provides shared helpers for the statistics code: debug logging gated on the StatsCore config,
 * app version lookup, and two handlers created once when the class loads. The static block starts
 * one background HandlerThread, so work posted to backgroundHandler runs in order off the main
 * thread, while mainHandler posts to the main looper. versionName and versionCode keep their
 * initial values until loadVersionInfo succeeds.
 */
package com.galrifen.st.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.galrifen.statistics.StatsCore;

public class StatisticsHelper {
    public static Handler backgroundHandler;
    public static Handler mainHandler;
    public static String versionName = "";
    public static String versionCode = "";

    // Logs only when a config is present and its flag is set.
    public static void logAdd(String tag) {
        if (StatsCore.InstanceHolder.instance.config == null || !StatsCore.getConfig().debug)
            return;
        Log.d("Ana-add", tag);
    }

    public static void log(String tag) {
        if (StatsCore.InstanceHolder.instance.config == null || !StatsCore.getConfig().debug)
            return;
        Log.d("Ana-", tag);
    }

    public static void loadVersionInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // getLongVersionCode exists only from API 28 (P); older releases read the int
            // versionCode field.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure both version fields keep their previous values.
            e.printStackTrace();
        }
    }

    static {
        HandlerThread handlerThread = new HandlerThread("statistics_back_run");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler=new Handler(Looper.getMainLooper());
    }
}
