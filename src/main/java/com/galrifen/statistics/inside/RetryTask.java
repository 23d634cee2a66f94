/*
 * Runnable that asks the cache task's ReportCache to retry sending the task's batch.
 */
package com.galrifen.statistics.inside;

public class RetryTask implements Runnable {
    public final ReportCache.CacheTask mTask;

    public RetryTask(ReportCache.CacheTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        mTask.reportCache.retry(mTask.batch);

    }
}
