/*
 * Routes statistics logging between processes. shouldUseIpc uses the multiProcess config and the
 * current process name to decide whether this process must forward work to the StatisticsProvider
 * process. If so, flushLog and LogPutRunnable send that work as ContentResolver inserts on the
 * URIs built by initUris; otherwise the local ReportDispatcher is called. Process detection and
 * URI setup each run once under the class lock, and their results stay in static fields.
 */
package com.galrifen.statistics.inside;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.galrifen.statistics.StatsCore;
import com.galrifen.st.utils.StatisticsHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IpcHelper {
    /**
     * Becomes true once initProcessInfo has computed the two process flags below.
     */
    public static boolean initialized = false;
    public static boolean isMainProcess = false;
    public static boolean isStatProcess = false;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static Uri addLogUri;
    public static Uri flushUri;

    public IpcHelper() {
    }

    public static void flushLog() {
        // In the provider process, or with multi-process mode off, the flush goes straight to the
        // local dispatcher.
        if (!shouldUseIpc()) {
            ReportDispatcher.InstanceHolder.instance.flushPending();
        } else {
            // The URIs must exist before the posted task reads flushUri.
            initUris();
            Runnable runnable = new Runnable() {
                public void run() {
                    StatisticsHelper.log("--IPC--flush--log");

                    try {
                        // An insert with empty values on the flush URI is read by the provider as
                        // a flush request. Any exception is swallowed.
                        IpcHelper.appContext.getContentResolver().insert(IpcHelper.flushUri, new ContentValues());
                    } catch (Exception ignore) {
                    }

                }
            };
            // The task is posted to the background handler so the cross-process call does not run
            // on the caller's thread.
            StatisticsHelper.backgroundHandler.post(runnable);
        }
    }

    public static void initUris() {
        synchronized(IpcHelper.class) {
            // A null appContext means setup has not run yet; the first call sets all three fields
            // together.
            if (appContext == null) {
                // Reading the field makes sure StatsCore is initialized first.
                ConditionVariable initLock = StatsCore.initLock;
                appContext = StatsCore.InstanceHolder.instance.context;
                addLogUri = buildUri(appContext, "addlog");
                flushUri = buildUri(appContext, "flush");
            }

        }
    }

    public static Uri buildUri(Context context, String path) {
        String packageName = context.getPackageName();
        return Uri.parse("content://" + packageName + ".StatisticsProvider" + "/" + path);
    }

    public static ContentValues toContentValues(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        // On API 28 and below, reflection makes the map itself the backing store of the
        // ContentValues instead of copying each entry, so later edits to the map show in values.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                Field field = ContentValues.class.getDeclaredField("mValues");
                field.setAccessible(true);
                field.set(values, map);
            } catch (Exception e) {
                com.didiglobal.booster.instrument.c.logError("IPCHelper", "getContentValueFromMap error", e);
            }
        }

        // Used when reflection was skipped or failed: each entry is copied through put. A null or
        // empty map gives empty values.
        if (values.size() == 0 && map != null && !map.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                values.put(entry.getKey(), entry.getValue());
            }
        }

        return values;
    }

    public static void initProcessInfo(Context context) {
        synchronized(IpcHelper.class) {
            if (!initialized) {
                // The name stays unknown if no running process has this pid or if the lookup
                // throws.
                String currentProcessName = "unknown";

                try {
                    int myPid = android.os.Process.myPid();
                    ActivityManager mActivityManager = (ActivityManager)context.getSystemService("activity");
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = mActivityManager.getRunningAppProcesses().iterator();

                    while(iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                        if (appProcess.pid == myPid) {
                            currentProcessName = appProcess.processName;
                            break;
                        }
                    }
                } catch (Exception e) {
                    com.didiglobal.booster.instrument.c.logError("IPCHelper", "init process error, " + e.toString());
                    e.printStackTrace();
                }

                // The main process runs under the package name; the stats process is the process
                // that PackageManager reports for StatisticsProvider.
                isMainProcess = TextUtils.equals(currentProcessName, context.getPackageName());
                isStatProcess = TextUtils.equals(currentProcessName, getStatProviderProcessName(context));
                initialized = true;
            }

        }
    }

    public static String getStatProviderProcessName(Context context) {
        String processName = "";

        try {
            ComponentName componentName = new ComponentName(context, StatisticsProvider.class);
            PackageManager pm = context.getPackageManager();
            ProviderInfo providerInfo = pm.getProviderInfo(componentName, 0);
            processName = providerInfo.processName;
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("IPCHelper", "getStatProviderProcessName error, " + e.toString());
            e.printStackTrace();
        }

        // Returns an empty string when the provider cannot be looked up.
        return processName;
    }

    public static boolean shouldUseIpc() {
        if (StatsCore.getConfig().multiProcess) {
            Context context = StatsCore.InstanceHolder.instance.context;
            // This check takes no lock; initProcessInfo checks the flag again under the class
            // lock.
            if (!initialized) {
                initProcessInfo(context);
            }

            // Every process other than the provider's own forwards its logs, including the main
            // process when the provider runs elsewhere.
            if (!isStatProcess) {
                return true;
            }
        }

        return false;
    }
}
