package com.galrifen.bs.utils.concurrent;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrentExecutors {

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static final Handler handler = ThreadUtils.workHandler;

    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
