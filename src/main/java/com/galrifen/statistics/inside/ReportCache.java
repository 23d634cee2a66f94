package com.galrifen.statistics.inside;

import com.galrifen.st.utils.StatisticsHelper;
import com.galrifen.statistics.StatsCore;
import com.galrifen.statistics.db.LocalCache;
import com.galrifen.statistics.db.StatisticsDataBase;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads batches to the log server (the config's host + path, the lines under "logdata") and
 * keeps the batches it could not send in the LocalCache table. After each upload that succeeds,
 * the cached batches follow, oldest first. Runs on the statistics background handler.
 */
public class ReportCache {
    public static final Gson gson = new Gson();
    public static OkHttpClient client;
    public long lastIndex;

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
            com.didiglobal.booster.instrument.c.G("LogUploadPresenter", "save data error", e);
        }
    }

    public void upload(LogBuffer batch) {
        CacheTask task = new CacheTask(this, batch, null);
        StatisticsHelper.backgroundHandler.post(send(batch) ? new FlushTask(task) : new RetryTask(task));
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
            com.didiglobal.booster.instrument.c.G("LogUploadPresenter", "read data error", e);
            return;
        }
        if (cache == null) return;
        CacheTask task = new CacheTask(this, gson.fromJson(cache.dataJson, LogBuffer.class), cache);
        if (send(task.batch)) {
            new LogDeleteTask(task).run();
            StatisticsHelper.backgroundHandler.post(new FlushTask(task));
        }
    }

    public boolean send(LogBuffer batch) {
        String logData = batch == null ? "" : batch.toReportString();
        if (logData.isEmpty()) return true;
        StatisticsHelper.log("--upload--log--");
        if (client == null) client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(StatsCore.getConfig().host + StatsCore.getConfig().path)
                .post(new FormBody.Builder().add("logdata", logData).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.G("LogUploadPresenter", "upload data error", e);
            return false;
        }
    }
}
