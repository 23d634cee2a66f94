/*
 * Process-wide holder for statistics state. A lazily built singleton keeps the context, host info
 * and network type name read at construction, plus the PublishInfo that StatsManager.publish
 * stores later.
 */
package com.galrifen.statistics;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.galrifen.feature.base.host.HostEnvironment;
import com.galrifen.feature.base.host.HostInfo;

import com.galrifen.st.publish.PublishInfo;

public class StatsCore {

    /**
     * StatsManager.publish opens this after config is stored, so code that blocks on it goes on
     * only once initialisation has happened.
     */
    public static final ConditionVariable initLock = new ConditionVariable();
    public static volatile boolean initialized = false;

    public PublishInfo config;
    public Context context;
    public HostInfo hostInfo;
    public String netType;

    private StatsCore() {
        this.context = com.didiglobal.booster.instrument.c.r0(HostEnvironment.class).getContext();
        this.hostInfo = com.didiglobal.booster.instrument.c.r0(HostInfo.class);
        this.netType = com.didiglobal.booster.instrument.c.getNetworkTypeName(context);
    }

    public static PublishInfo getConfig() {
        if (InstanceHolder.instance.config != null) {
            return InstanceHolder.instance.config;
        } else {
            throw new RuntimeException("config is Null");
        }
    }

    /**
     * Missing host info counts as valid; otherwise both did and channel must be non-empty, so an
     * empty did gives false.
     */
    public boolean isConfigValid() {
        if (hostInfo == null) {
            return true;
        }
        return !TextUtils.isEmpty(hostInfo.getDid()) && !TextUtils.isEmpty(hostInfo.getChannel());
    }

    public static class InstanceHolder {
        public static final StatsCore instance = new StatsCore();
    }
}
