/*
 * Builds one statistics event as a string map and routes it for reporting. The constructor stamps
 * each event with an action, the current time, the network type from StatsCore, a random log id
 * and the app version. Callers then add parameters and call build, or setMode, which also builds.
 * In the current process, build hands the map and priority to ReportDispatcher. In multi-process
 * mode, when IpcHelper says so, it posts a LogPutRunnable to the background handler.
 */
package com.galrifen.statistics.inside;

import android.content.Context;
import android.text.TextUtils;

import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.statistics.StatsCore;
import com.galrifen.st.utils.StatisticsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StatEvent implements RequestBuilder {
    public HashMap<String,String> params;
    /**
     * Values above 0 make ReportDispatcher upload immediately; 0 or below buffers the event.
     */
    public int priority;

    public StatEvent(String action) {
        if(this.params == null) {
            this.params = new HashMap<>();
        }
        params.put("action", action);
        params.put("logtime", String.valueOf(System.currentTimeMillis()));
        StatsCore core = StatsCore.InstanceHolder.instance;
        String netType;
        // netType is read under the StatsCore instance's lock.
        synchronized (core) {
            netType = core.netType;
        }
        params.put("net", netType);
        params.put("log_id", UUID.randomUUID().toString());
        Context context = core.context;
        // Version info is loaded lazily, on the first event that finds versionName empty.
        if (TextUtils.isEmpty(StatisticsHelper.versionName)) {
            StatisticsHelper.loadVersionInfo(context);
        }
        params.put("ver", StatisticsHelper.versionName);
        if (TextUtils.isEmpty(StatisticsHelper.versionName)) {
            StatisticsHelper.loadVersionInfo(context);
        }
        params.put("verc", StatisticsHelper.versionCode);
    }

    @Override
    public void setMode(int percent) {
        params.put("percent_report", String.valueOf(percent));
        build();
    }

    @Override
    public void build() {
        // In multi-process mode, IpcHelper decides between reporting directly and handing the map
        // over through LogPutRunnable.
        if(StatsCore.getConfig().multiProcess) {
            if (!IpcHelper.shouldUseIpc()) {
                ReportDispatcher.InstanceHolder.instance.report(params, priority);
            } else {
                IpcHelper.initUris();
                StatisticsHelper.backgroundHandler.post(new LogPutRunnable(params, priority));
            }
        } else {
            // Outside multi-process mode, only the main process reports; events built in other
            // processes are dropped.
            if (!IpcHelper.initialized) {
                IpcHelper.initProcessInfo(StatsCore.InstanceHolder.instance.context);
            }
            if (IpcHelper.isMainProcess) {
                ReportDispatcher.InstanceHolder.instance.report(params, priority);
            }
        }
    }

    public StatEvent putParam(String key, String value) {
        if(!TextUtils.isEmpty(value)) {
            // Removes only the two-character sequence slash plus newline; a bare newline is kept.
            // Null and empty values are still stored unchanged.
            value = value.replace("/\n", "");
        }
        params.put(key, value);
        return this;
    }

    @Override
    public RequestBuilder put(String key, String value) {
        putParam(key,value);
        return this;
    }

    @Override
    public RequestBuilder putAll(Map params) {
        if(params!=null) {
            this.params.putAll(params);
        }
        return this;
    }
}
