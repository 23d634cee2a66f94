package com.galrifen.bs.utils.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {

    public static final Handler workHandler;

    static {
        HandlerThread thread = new HandlerThread("work");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }
}
