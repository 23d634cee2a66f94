/*
 * Runs a config refresh on the main handler every intervalSeconds and reschedules itself after
 * each run; setIntervalSeconds starts, restarts or stops the cycle.
 */
package com.galrifen.recg;

import android.os.Handler;

public final class PeriodicTask implements Runnable {
    public long intervalSeconds;

    public final void setIntervalSeconds(long seconds) {
        intervalSeconds = seconds;
        if (seconds <= 0) {
            // A non-positive value stops the cycle by removing the pending run.
            FileUtils.mainHandler.removeCallbacks(this);
            com.didiglobal.booster.instrument.c.logError("config", "intervalInSeconds can't <= 0");
        } else {
            Handler handler = FileUtils.mainHandler;
            // Clearing first keeps a single pending run; 30 seconds gives a 30000 ms delay.
            handler.removeCallbacks(PeriodicTask.this);
            handler.postDelayed(PeriodicTask.this, seconds * 1000);
        }
    }

    @Override
    public void run() {
        ConfigRefresher.INSTANCE.refresh();
        // Reads the current interval, so a changed value applies to the next run.
        FileUtils.mainHandler.postDelayed(PeriodicTask.this, intervalSeconds * 1000);
    }
}
