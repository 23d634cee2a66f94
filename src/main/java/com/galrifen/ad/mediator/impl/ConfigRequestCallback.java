/*
 * Handles the result of the placement-config request for a shared MediationManager. On failure it
 * clears the loading flag, reports a network error and retries up to twice, each time one second
 * later on the main thread, through NetworkStateHelper. On a usable response it sorts the
 * placements and saves them as JSON in the manager's preferences. It then passes each placement to
 * any loader already created for that id, and publishes the list on the manager last.
 */
package com.galrifen.ad.mediator.impl;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import android.util.Log;
import androidx.annotation.NonNull;

import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.entity.PlacementListEntity;
import com.galrifen.ad.mediator.publish.MediationError;
import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.ad.mediator.util.NetworkStateHelper;
import com.galrifen.bs.AppGlobals;
import com.galrifen.bs.entity.BaseRequestEntity;
import com.galrifen.base.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigRequestCallback implements Callback<BaseRequestEntity<PlacementListEntity>> {

    public final MediationManager manager;

    public ConfigRequestCallback(MediationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(@NonNull Call<BaseRequestEntity<PlacementListEntity>> call, @NonNull Throwable t) {
        manager.configLoading = false;
        Log.w("AdManagerImp", "init config failed:" + t.getMessage());
        manager.reportFailure(new MediationError(2, "network error"));
        // restartCount counts failures in a row. At 0 and 1 a retry is scheduled, giving two
        // retries. On the third failure the counter goes back to 0 and no retry follows.
        if (manager.restartCount < 2) { //最多两次
            manager.restartCount++;
            // The main-looper Handler delays the retry by 1000 ms, then hands a new
            // ConfigFetchTask to NetworkStateHelper.runWhenNetworkAvailable.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("update-config");
                    NetworkStateHelper.runWhenNetworkAvailable(AppGlobals.context, new ConfigFetchTask(manager));
                }
            }, 1000);
        } else {
            manager.restartCount = 0;
        }
    }

    @Override
    public void onResponse(@NonNull Call<BaseRequestEntity<PlacementListEntity>> call, @NonNull Response<BaseRequestEntity<PlacementListEntity>> response) {
        manager.configLoading = false;
        // Any response clears the retry counter, even one that is then rejected, so a server-side
        // error is reported but not retried.
        manager.restartCount = 0;
        // The body is accepted only when the HTTP call succeeded, the body exists, its status
        // equals 1 and it carries data. Anything else reports error code 4.
        if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 1 && response.body().getData() != null) {
            PlacementListEntity entity = response.body().getData();
            manager.sortAdRequests(entity);
            AdStats.reportConfigUpdate("suc", entity.getVersioncode(), 0);
            // persist the new config and refresh loaders that are already created
            SharedPreferences preferences = manager.preferences;
            // Without preferences the config is neither saved nor pushed to existing loaders, but
            // it is still set on the manager below.
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ad_config_key", JsonUtils.toJson(entity));
                editor.apply();
                // A loader is updated only if its id also appears in the new config. Loaders whose
                // ids are missing from it are left untouched.
                if (!manager.loaders.isEmpty()) {
                    for (AdPlacement placement : entity.getAdPlacements()) {
                        MediationAdLoader loader = manager.loaders.get(placement.getId());
                        if (loader != null) {
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("resetPlacementInfo: " + placement.getId());
                            loader.updatePlacement(placement, entity.getVersioncode());
                        }
                    }
                }
            }
            // Assigned last, so placementList changes only after sorting, saving and loader
            // updates are done.
            manager.placementList = entity;
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("init config success:" + JsonUtils.toJson(manager.placementList));
        } else {
            Log.w("AdManagerImp", "init config onResponse failed:");
            manager.reportFailure(new MediationError(4, "response error"));
        }
    }
}
