/*
 * Runnable that deletes the cache task's stored entry from the statistics database. Any exception
 * is logged instead of thrown, so the executing thread is not interrupted.
 */
package com.galrifen.statistics.inside;

import com.galrifen.statistics.db.StatisticsDataBase;

public class LogDeleteTask implements Runnable {
    public final ReportCache.CacheTask mTask;

    public LogDeleteTask(ReportCache.CacheTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        try {
            StatisticsDataBase.getInstance().localCacheDao().delete(mTask.cache);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("LogUploadPresenter", "delete data error", e);
        }
    }
}
