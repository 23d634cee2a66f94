package com.galrifen.bpl.danmaku.model;

import android.content.Context;

/**
 * Application context set by the danmaku views, used by items to convert dp to pixels.
 */
public class DanmakuContextHolder {
    public static Context appContext;
}
