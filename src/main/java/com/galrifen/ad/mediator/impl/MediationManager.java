/*
 * Keeps the mediation config and hands out one loader per placement. setListener stores the
 * adapter holder, loads the stored or bundled config and schedules a network fetch. Each
 * placement's requests in the parsed PlacementListEntity are sorted by descending priority, so
 * loaders can walk them from index 0. createLoader picks a parallel or sequential loader by
 * parallelCount and remembers it by placement id.
 */
package com.galrifen.ad.mediator.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.ad.mediator.MediatorSettings;
import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.entity.PlacementListEntity;
import com.galrifen.ad.mediator.publish.AdAdapterHolder;
import com.galrifen.ad.mediator.publish.MediationError;
import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.publish.AdLoaderProvider;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.ad.mediator.util.NetworkStateHelper;
import com.galrifen.bs.AppGlobals;
import com.galrifen.base.sp.SharedPreferencesUtils;
import com.galrifen.base.utils.JsonUtils;
import com.galrifen.feature.base.host.HostEnvironment;

import java.util.Collections;
import java.util.List;

public class MediationManager implements AdLoaderProvider {
    public final SharedPreferences preferences = SharedPreferencesUtils.getSharedPreferences(
            com.didiglobal.booster.instrument.c.r0(HostEnvironment.class).getContext(), "ad_sp");
    /**
     * Latest loader per placement id; createLoader replaces any earlier entry.
     */
    public final ArrayMap<String, MediationAdLoader> loaders = new ArrayMap<>();

    /**
     * Set by ConfigFetchTask when a download starts; while it is true, further fetches return
     * early.
     */
    public boolean configLoading;
    public AdAdapterHolder mediationConfig;
    public PlacementListEntity placementList;
    /**
     * Zero makes ConfigFetchTask report a start rather than a restart; this class never changes
     * it.
     */
    public int restartCount;

    @Override
    public boolean isSupported(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        // Loads the stored config on first use, so a check made before any config is loaded still
        // sees stored placements.
        if (placementList == null) {
            loadCachedConfig(AppGlobals.context);
        }
        return findPlacement(placementId) != null;
    }

    @Override
    public void setListener(AdAdapterHolder adAdapterHolder) {
        mediationConfig = adAdapterHolder;
        MediatorSettings.INSTANCE.applyConfig(adAdapterHolder);
        loadCachedConfig(com.didiglobal.booster.instrument.c.r0(HostEnvironment.class).getContext());
        fetchConfig();
    }

    @Override
    public MediationAdLoader createLoader(Context context, String placementId) {
        synchronized (this) {
            // Returns null without a holder, because the adapter factory comes from it.
            if (context == null || TextUtils.isEmpty(placementId) || mediationConfig == null) {
                return null;
            }
            AdPlacement placement = findPlacement(placementId);
            if (placement != null) {
                AdAdapterFactory factory = mediationConfig.getAdapterFactory();
                String verCode = placementList.getVersioncode();
                // A count above 1 gets AdLoaderParallel with the shared placement; otherwise
                // AdPlacementLoader gets a clone with its own request list. For example,
                // parallel_count 2 picks the parallel loader, and 0 or 1 picks the sequential one.
                MediationAdLoader loader = placement.getParallelCount() > 1 ? new AdLoaderParallel(placement, factory, verCode) : new AdPlacementLoader(context, placement.clone(), factory, verCode);
                loaders.put(placementId, loader);
                return loader;
            }
            return null;
        }
    }

    public final AdPlacement findPlacement(String placementId) {
        // Linear scan returning the first placement whose non-empty id matches; null entries are
        // skipped.
        if (placementList != null && placementList.getAdPlacements() != null && !placementList.getAdPlacements().isEmpty()) {
            for (int i = 0; i < placementList.getAdPlacements().size(); i++) {
                AdPlacement adPlacement = placementList.getAdPlacements().get(i);
                if (adPlacement != null && !TextUtils.isEmpty(adPlacement.getId()) && adPlacement.getId().equals(placementId)) {
                    return adPlacement;
                }
            }
        }
        return null;
    }

    public final void loadCachedConfig(Context context) {
        // A stored config always wins. With no stored value, the bundled default is used only when
        // MediatorSettings reports not enabled; otherwise nothing is parsed and placementList
        // keeps its value.
        String configInfo = preferences.getString("ad_config_key", MediatorSettings.INSTANCE.getEnabled() ? "" : getDefaultConfig(context));
        if (!TextUtils.isEmpty(configInfo)) {
            placementList = JsonUtils.fromJson(configInfo, PlacementListEntity.class);
            // Sorting here makes index 0 of each request list the highest priority.
            sortAdRequests(placementList);
        }
    }

    public void fetchConfig() {
        b.logDebug("update-config");
        NetworkStateHelper.runWhenNetworkAvailable(AppGlobals.context, new ConfigFetchTask(this));
    }

    public void reportFailure(MediationError adError) {
        // Skipped when no config is loaded, because the report needs its version code.
        if (placementList != null) {
            AdStats.reportConfigUpdate("fail", placementList.getVersioncode(), adError.getCode());
        }
    }

    public final String getDefaultConfig(Context context) {
        return b.readAsset(context, "ad_mediation_default_config");
    }

    public void sortAdRequests(PlacementListEntity entity) {
        // Returns early for a null entity or missing or empty placements; placements with no
        // request list are left alone.
        if (entity == null || entity.getAdPlacements() == null || entity.getAdPlacements().isEmpty()) {
            return;
        }
        List<AdPlacement> placements = entity.getAdPlacements();
        for (int i = 0; i < placements.size(); i++) {
            AdPlacement adPlacement = placements.get(i);
            if (adPlacement != null && adPlacement.getAdRequests() != null) {
                Collections.sort(adPlacement.getAdRequests());
            }
        }
    }
}
