package com.galrifen.statistics.inside;

import com.galrifen.st.utils.StatisticsHelper;
import com.galrifen.statistics.StatsCore;
import com.galrifen.statistics.db.LocalCache;
import com.galrifen.statistics.db.StatisticsDataBase;
import com.google.gson.Gson;

import com.galrifen.network.okhttp.BaseCachedRequest;
import com.galrifen.st.request.LogRequest;

/**
 * Uploads batches to the log server (the config's host + path, the lines under "logdata", through LogRequest) and
 * keeps the batches it could not send in the LocalCache table. After each upload that succeeds,
 * the cached batches follow, oldest first. Runs on the statistics background handler.
 */
public class ReportCache {
    public static final Gson gson = new Gson();
    public long lastIndex;
    /** A chain of cached sends runs (set and read on the background handler); only that chain goes on to the next batch. */
    public boolean flushing;

    public static class CacheTask {
        public final ReportCache reportCache;
        public final LogBuffer batch;
        public final LocalCache cache;

        public CacheTask(ReportCache reportCache, LogBuffer batch, LocalCache cache) {
            this.reportCache = reportCache;
            this.batch = batch;
            this.cache = cache;
        }
    }

    public void save(LogBuffer batch) {
        LocalCache cache = new LocalCache();
        lastIndex = Math.max(batch.getLogTime(), lastIndex + 1);
        cache.timeIndex = lastIndex;
        cache.dataJson = gson.toJson(batch);
        try {
            StatisticsDataBase.getInstance().localCacheDao().insert(cache);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("LogUploadPresenter", "save data error", e);
        }
    }

    public void upload(LogBuffer batch) {
        send(new CacheTask(this, batch, null));
    }

    public void retry(LogBuffer batch) {
        save(batch);
    }

    /** Sends the oldest cached batch; on success deletes it and goes on with the next one. */
    public void flush() {
        LocalCache cache;
        try {
            cache = StatisticsDataBase.getInstance().localCacheDao().getEarliest();
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("LogUploadPresenter", "read data error", e);
            cache = null;
        }
        flushing = cache != null;
        if (cache == null) return;
        send(new CacheTask(this, gson.fromJson(cache.dataJson, LogBuffer.class), cache));
    }

    /**
     * Posts the task's batch through the network layer (LogRequest, whose host the host setting rewrites). On success its cached
     * row goes and the next cached batch follows (after a new batch, only when no chain runs, so that no cached batch goes twice);
     * a new batch that fails is kept in the cache, a cached one that fails ends its chain.
     */
    public void send(CacheTask task) {
        String logData = task.batch == null ? "" : task.batch.toReportString();
        if (logData.isEmpty()) {
            sent(task);
            return;
        }
        StatisticsHelper.log("--upload--log--");
        LogRequest.createLogRequest(logData, new BaseCachedRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response, Object tag, boolean cached) {
                sent(task);
            }

            @Override
            public void onError(Exception error, Object tag) {
                com.didiglobal.booster.instrument.c.logError("LogUploadPresenter", "upload data error", error);
                if (task.cache == null) StatisticsHelper.backgroundHandler.post(new RetryTask(task));
                else StatisticsHelper.backgroundHandler.post(() -> task.reportCache.flushing = false);
            }
        }).loadOrFetch();
    }

    private static void sent(CacheTask task) {
        if (task.cache != null) StatisticsHelper.backgroundHandler.post(new LogDeleteTask(task));
        FlushTask next = new FlushTask(task);
        StatisticsHelper.backgroundHandler.post(task.cache != null ? next : () -> { if (!task.reportCache.flushing) next.run(); });
    }
}
