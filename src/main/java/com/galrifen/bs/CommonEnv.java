package com.galrifen.bs;

import android.content.Context;

/**
 * The application context, as the app registers it in AppGlobals.
 */
public class CommonEnv {

    public static Context getContext() {
        return AppGlobals.getContext();
    }
}
