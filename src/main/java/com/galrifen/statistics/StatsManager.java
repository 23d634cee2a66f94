/*
 * Publisher that starts statistics once through publish and sends pending reports through flush.
 * In a multi-process setup it flushes over the IPC helper; otherwise it flushes from the main
 * process only.
 */
package com.galrifen.statistics;

import android.content.Context;

import com.galrifen.statistics.inside.IpcHelper;
import com.galrifen.statistics.inside.ReportDispatcher;
import com.galrifen.st.publish.Publisher;
import com.galrifen.st.publish.PublishInfo;
import com.galrifen.st.utils.StatisticsHelper;

public class StatsManager implements Publisher {

    @Override
    public void flush() {
        StatisticsHelper.log("--flush--log--");
        // getConfig throws until publish has stored a config, so flush must not run before that.
        if (StatsCore.getConfig().multiProcess) {
            IpcHelper.flushLog();
        } else {
            Context context = StatsCore.InstanceHolder.instance.context;
            if (!IpcHelper.initialized) {
                IpcHelper.initProcessInfo(context);
            }

            if (IpcHelper.isMainProcess) {
                ReportDispatcher.InstanceHolder.instance.flushPending();
            }
        }
    }

    /**
     * 统计框架初始化
     */
    @Override
    public void publish(PublishInfo pubInfo) {
        StatsCore core = StatsCore.InstanceHolder.instance;
        if (StatsCore.initialized) {
            throw new RuntimeException("Statistics is already init, can't be re-init!");
        }

        // Config is stored before the flag and lock are set, so the flush call at the end can read
        // it.
        core.config = pubInfo;

        StatsCore.initialized = true;
        StatsCore.initLock.open();

        ReportDispatcher.InstanceHolder.instance.initTracker();

        flush();
    }
}
