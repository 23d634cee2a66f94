/*
 * Runnable that calls flush on the ReportCache held by the given cache task.
 */
package com.galrifen.statistics.inside;

public class FlushTask implements Runnable {
    public final ReportCache.CacheTask mTask;

    public FlushTask(ReportCache.CacheTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        mTask.reportCache.flush();

    }
}
