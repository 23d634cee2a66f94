/*
 * Runs a launch step after a delay: schedule posts this task on the main looper after delayMillis,
 * and run then calls onLaunch on the listener's owner.
 */
package com.galrifen.act.data;

import android.os.Handler;
import android.os.Looper;

import com.galrifen.act.logic.InstallWaiterCallback;

/**
 * 延时任务
 */
public class DelayedTask implements Runnable {
    /**
     * 延时执行
     */
    public long delayMillis = 5000;

    /**
     * 顺延执行
     */
    public interface DelayedTaskListener {

    }

    public DelayedTaskListener listener;

    public DelayedTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setListener(DelayedTaskListener listener) {
        this.listener = listener;
    }

    public void schedule() {
        new Handler(Looper.getMainLooper()).postDelayed(this, delayMillis);
    }

    @Override
    public void run() {
        // The listener must be an InstallWaiterCallback, or the cast throws ClassCastException;
        // with a null listener nothing runs.
        if (listener != null) {
            ((InstallWaiterCallback)listener).owner.onLaunch();
        }
    }
}
