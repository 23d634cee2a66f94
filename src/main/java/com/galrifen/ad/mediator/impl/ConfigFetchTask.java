/*
 * Starts a config download for MediationManager once the network is available. It chooses the
 * request URL, reports a start or restart event, and uses the manager's configLoading flag so only
 * one download runs at a time; ConfigRequestCallback receives the response.
 */
package com.galrifen.ad.mediator.impl;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.ad.mediator.publish.AdAdapterHolder;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.nw.publish.RetrofitClient;

import java.util.HashMap;

public class ConfigFetchTask implements Runnable {
    public final MediationManager manager;

    public ConfigFetchTask(MediationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        b.logDebug("onNetworkConnected");
        AdAdapterHolder holder = manager.mediationConfig;

        // enabled is true when no holder is set or the holder is ready, and it picks between the
        // two built-in endpoints.
        boolean enabled = holder == null || holder.ready;
        b.logDebug("reqConfig:" + enabled);
        String url;
        // A non-empty holder.placementId is used as the URL as it stands.
        if (holder != null && !TextUtils.isEmpty(holder.placementId)) {
            url = holder.placementId;
        } else {
            url = enabled ? "http://api.test.adhost.example/api/adrerver/mediation/get/"
                    : "http://api.apk.adhost.example/api/adrerver/mediation/get/";
        }
        if (manager.placementList != null) {
            AdStats.reportConfigUpdate(manager.restartCount == 0 ? "start" : "restart", manager.placementList.getVersioncode(), 0);
        }
        // A download is already running, so report code 101 and return. This task only ever sets
        // the flag to true.
        if (manager.configLoading) {
            if (manager.placementList != null) {
                AdStats.reportConfigUpdate("loading", manager.placementList.getVersioncode(), 101);
            }
            return;
        }
        manager.configLoading = true;
        b.logDebug("reqConfig, start load");
        new RetrofitClient("http://api.test.adhost.example/").create(ConfigApi.class).requestConfig(url, new HashMap<>()).enqueue(new ConfigRequestCallback(manager));
    }
}
