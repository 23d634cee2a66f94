/*
 * Process-wide static flags and two context slots. getContext returns the explicit context when it
 * is set, and otherwise falls back to the application.
 */
package com.galrifen.bs;

import android.app.Application;
import android.content.Context;

public class AppGlobals {

    public static boolean initialized;

    public static Context context;

    public static Application application;

    public static boolean debug;

    public static Context getContext() {
        return context != null ? context : application;
    }
}
