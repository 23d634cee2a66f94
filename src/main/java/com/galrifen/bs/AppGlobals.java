package com.galrifen.bs;

import android.content.Context;

/**
 * Process-wide statics with no synchronization, starting as false and null.
 */
public class AppGlobals {

    public static boolean initialized;

    public static Context context;
}
