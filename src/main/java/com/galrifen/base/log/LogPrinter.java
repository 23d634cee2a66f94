package com.galrifen.base.log;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Formats lines under the current tag and writes them to logcat on one background thread.
 */
public final class LogPrinter implements LogSink {

    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private final ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<>();
    private volatile String tag = "VLog";
    int flushed;

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(int priority, Throwable t, String content, Object... args) {
        String msg = args == null || args.length == 0 ? content : String.format(content, args);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        queue.add(new Object[]{priority, tag, msg});
        executor.execute(new FlushTask(this));
    }

    void flush() {
        Object[] line;
        while ((line = queue.poll()) != null) {
            Log.println((Integer) line[0], (String) line[1], (String) line[2]);
            flushed++;
        }
    }
}
