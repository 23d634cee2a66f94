/*
 * Collects statistic parameter maps into a LogBuffer and decides when that buffer goes to
 * ReportCache. The buffer is saved after a configured delay, saved at once when it reports expiry,
 * or uploaded at once for a positive priority. report and flushPending post their work to
 * StatisticsHelper.backgroundHandler, so the batch and pendingFlush fields are handled on that
 * handler's thread. The single instance lives in InstanceHolder, and initTracker attaches a
 * ForegroundTracker that calls flushPending.
 */
package com.galrifen.statistics.inside;

import com.galrifen.statistics.StatsCore;
import com.galrifen.st.utils.StatisticsHelper;

import java.util.HashMap;
import java.util.Map;

public class ReportDispatcher {

    public ReportCache cacheStore;
    /**
     * Current open buffer, or null when nothing is waiting. Each save or upload replaces it with
     * null, so the next dispatch starts a fresh one.
     */
    public LogBuffer batch;
    /**
     * Non-null while a delayed save is scheduled. This ensures only one delayed save is
     * outstanding, however many events arrive.
     */
    public Runnable pendingFlush;

    private ReportDispatcher() {
        cacheStore = new ReportCache();
    }

    public void flushPending() {
        // The lock covers only posting; the save itself runs later on the background handler.
        synchronized (this) {
            StatisticsHelper.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (batch != null) {
                        if (batch.getLogMaps() != null && !batch.getLogMaps().isEmpty()) {
                            cacheStore.save(batch);
                            batch = null;
                        }
                    }
                }
            });
        }
    }

    public void report(final HashMap<String, String> params, final int priority) {
        synchronized (this) {
            StatisticsHelper.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(params, priority);
                }
            });
        }
    }

    public void initTracker() {
        ForegroundTracker foregroundTracker = new ForegroundTracker(StatsCore.InstanceHolder.instance.context);
        foregroundTracker.registerCallbacks();
    }

    public void dispatch(Map<String, String> params, int priority) {
        if (batch == null) batch = new LogBuffer();
        batch.add(params);
        // Low-priority events join the same batch until the delay fires. For example, three events
        // within flushDelay are saved together.
        if (!batch.isExpired() && priority <= 0) {
            if (pendingFlush == null) {
                pendingFlush = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so that a dispatch arriving after this run can schedule a
                        // new delayed save.
                        pendingFlush = null;
                        if (batch != null) {
                            if (batch.getLogMaps() != null && !batch.getLogMaps().isEmpty()) {
                                cacheStore.save(batch);
                                batch = null;
                            }
                        }
                    }
                };
                StatisticsHelper.backgroundHandler.postDelayed(pendingFlush, StatsCore.getConfig().flushDelay);
            }
        } else {
            // A positive-priority event uploads the whole batch, including earlier buffered
            // low-priority entries. An expired batch is saved instead.
            if (priority > 0) {
                cacheStore.upload(batch);
            } else {
                cacheStore.save(batch);
            }
            batch = null;
        }
    }

    /**
     * Holder idiom: the instance is created on first access to InstanceHolder.
     */
    public static class InstanceHolder {
        public static final ReportDispatcher instance = new ReportDispatcher();
    }
}
