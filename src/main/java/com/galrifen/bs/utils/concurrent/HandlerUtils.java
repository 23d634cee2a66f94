package com.galrifen.bs.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return mainHandler;
    }
}
