/*
 * A background task that forwards one log record to the StatisticsProvider process. It stores the
 * priority in the map under KEY_LOG_PRIORITY, which the provider takes out again, then inserts the
 * map on the add-log URI. It needs IpcHelper.initUris to have run, and it ignores any failure.
 */
package com.galrifen.statistics.inside;

import com.galrifen.st.utils.StatisticsHelper;

import java.util.HashMap;

public final class LogPutRunnable implements Runnable {
    public final HashMap logParams;
    public final int priority;

    public LogPutRunnable(HashMap logParams, int priority) {
        this.logParams = logParams;
        this.priority = priority;
    }

    public void run() {
        StatisticsHelper.log("--IPC--put--log");
        this.logParams.put("KEY_LOG_PRIORITY", String.valueOf(this.priority));

        try {
            IpcHelper.appContext.getContentResolver().insert(IpcHelper.addLogUri, IpcHelper.toContentValues(this.logParams));
        } catch (Exception ignore) {
        }

    }
}
