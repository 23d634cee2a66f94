/*
 * Measures how long the app stays in the foreground and reports it as an "on_time" statistic, and
 * pushes buffered stats on when memory runs low. The constructor resolves the current process name
 * once. It tries the platform API first, then a reflective ActivityThread lookup, then /proc
 * cmdline, then the ActivityManager process list. After registerCallbacks, activity start and stop
 * callbacks keep a count of started activities. The first start records an uptime stamp. The last
 * stop either builds a timing event or, when less than a second passed, flushes the pending batch
 * through the shared ReportDispatcher.
 */
package com.galrifen.statistics.inside;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.galrifen.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class ForegroundTracker implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    public Context context;
    public String processName;
    /**
     * Uptime in milliseconds when the started-activity count went from 0 to 1; reset to 0 after
     * each stop that brings the count back to 0.
     */
    public long foregroundStartTime;
    /**
     * Activities currently between onActivityStarted and onActivityStopped; 0 means nothing is
     * visible.
     */
    public int startedActivityCount;

    public ForegroundTracker(Context context) {
        this.context = context;
        // From API 28 the process name comes straight from Application.getProcessName, and none of
        // the fallbacks run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            this.processName = processName;
        } else {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                // ActivityThread.currentProcessName is used from API 18; older releases use
                // currentPackageName. Either one is static, hence invoke(null).
                String methodName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        ? "currentProcessName" : "currentPackageName";
                Method getProcessName = activityThreadClass.getDeclaredMethod(methodName);
                String name = (String) getProcessName.invoke(null);
                this.processName = name;
            } catch (Exception e) {
                e.printStackTrace();
                BufferedReader cmdlineReader = null;
                try {
                    int pid = android.os.Process.myPid();
                    cmdlineReader = new BufferedReader(new InputStreamReader(
                            new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                    int c;
                    StringBuilder processName = new StringBuilder();
                    // cmdline holds NUL-separated arguments. Reading stops at the first 0 byte, or
                    // at -1 on end of file, so only the first argument is kept. ISO-8859-1 maps
                    // each byte to exactly one char.
                    while ((c = cmdlineReader.read()) > 0) {
                        processName.append((char) c);
                    }
                    this.processName = processName.toString();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Last resort: match our pid in the running-process list. If the list is null
                    // or has no match, processName is set to the empty string. The early return
                    // still runs the finally block that closes the reader.
                    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                    if (pids != null) {
                        int pid = android.os.Process.myPid();
                        for (ActivityManager.RunningAppProcessInfo info : pids) {
                            if (info.pid == pid) {
                                this.processName = info.processName;
                                return;
                            }
                        }
                        this.processName = "";
                    } else {
                        this.processName = "";
                    }
                } finally {
                    StringUtils.closeQuietly(cmdlineReader);
                }
            }
        }
    }

    public void registerCallbacks() {
        context.registerComponentCallbacks(this);
        // Activity callbacks are registered only when the application context is an Application.
        // Otherwise only the memory callbacks fire, and foreground time is never measured.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) (context.getApplicationContext())).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() { }

    @Override
    public void onTrimMemory(int level) {
        // The trim levels at or above RUNNING_LOW include the background and UI_HIDDEN levels, so
        // this also flushes after the app is hidden.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            ReportDispatcher.InstanceHolder.instance.flushPending();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the 0-to-1 transition stamps the start
        // time.
        if (startedActivityCount++ == 0) {
            foregroundStartTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivityCount == 0) {
            // Integer division truncates to whole seconds. For example, 2500 ms gives 2 and an
            // event is sent, while 900 ms gives 0 and the else branch runs.
            long delta = (SystemClock.uptimeMillis() - foregroundStartTime) / 1000;
            if (delta > 0) {
                StatEvent event = new StatEvent("on_time");
                event.putParam("on_time", String.valueOf(delta));
                event.putParam("proc", processName);
                // A positive priority makes ReportDispatcher upload the batch at once instead of
                // buffering it.
                event.priority = 1;
                event.build();
            } else {
                // Flush all stats in the queue before we go to background.
                ReportDispatcher.InstanceHolder.instance.flushPending();
            }
            foregroundStartTime = 0;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
