/*
 * Holds a Context taken from the application rather than the caller's Context, and has a static
 * instance slot that the constructor leaves unset.
 */
package com.galrifen.bpl.web.ytb;

import android.content.Context;

public class YtbAppContext {


    public static final String TAG = "b";
    public Context appContext;
    public static YtbAppContext instance;

    public YtbAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
