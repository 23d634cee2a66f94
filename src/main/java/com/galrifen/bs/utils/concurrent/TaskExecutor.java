package com.galrifen.bs.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks by thread type: 2 is the main thread, any other type a background pool.
 */
public class TaskExecutor {

    public static final int TYPE_MAIN = 2;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        execute(TYPE_MAIN, task);
    }

    public static void execute(int type, Runnable task) {
        if (type != TYPE_MAIN) {
            background.execute(task);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void executeOnBackground(int type, Runnable task) {
        background.execute(task);
    }

    public static void post(int type, Runnable task) {
        postDelayed(type, task, 0L);
    }

    public static void postDelayed(int type, Runnable task, long delayMillis) {
        if (type == TYPE_MAIN) {
            mainHandler.postDelayed(task, delayMillis);
        } else {
            mainHandler.postDelayed(() -> background.execute(task), delayMillis);
        }
    }

    public static void executeDelayed(int type, Runnable task, long delayMillis) {
        postDelayed(type, task, delayMillis);
    }

    public static void runDelayed(int type, Runnable task) {
        post(type, task);
    }

    public static void remove(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public static void removeCallbacks(Runnable task) {
        mainHandler.removeCallbacks(task);
    }
}
