/*
 * Runs NormalTask instances one after another on a single shared background thread with audio
 * priority, started on first use by post or startNormalThread.
 */
package com.galrifen.bpl.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class NormalTaskRunner {

    public static Handler normalHandler;
    public static HandlerThread normalThread;
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    public NormalTaskRunner() {
    }

    public static synchronized void startNormalThread() {
        // The null check runs under the class lock, so racing callers create only one thread.
        if (normalThread == null) {
            normalThread = new HandlerThread("sNormalHandler", Process.THREAD_PRIORITY_AUDIO);
            normalThread.start();
            // The handler is bound to the thread's looper, so posted tasks run on that thread.
            normalHandler = new Handler(normalThread.getLooper());
        }
    }

    public static synchronized void post(NormalTask runnable) {
        if (normalThread == null) {
            startNormalThread();
        }

        normalHandler.post(runnable);
    }
}
