/*
 * Loads ads for one placement by trying its ad requests one at a time in list order, which
 * MediationManager sorts by descending priority. setExtras starts a round, and loadNext walks
 * requestIndex past requests that have no adapter, too many no-fills or a thrown error, then hands
 * the first usable request to an adapter. AdapterLoadCallback then either queues the returned ads
 * in pendingAds or advances the index and calls loadNext again. The loading flag stops a second
 * round from starting mid-load, and placement updates arriving mid-load wait in pendingCallback
 * until the round ends.
 */
package com.galrifen.ad.mediator.impl;

import android.content.Context;
import android.text.TextUtils;

import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.entity.AdRequest;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.ad.mediator.util.RequestStats;
import com.galrifen.feature.base.publish.PublishHostLocator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;

public class AdPlacementLoader implements MediationAdLoader {
    public AdAdapter adapterLoader;
    public AdExtras requestParams;
    public AdLoadListener listener;
    /**
     * FIFO queue of loaded ads, each paired with SystemClock.elapsedRealtime at the moment
     * AdapterLoadCallback stored it.
     */
    public final List<Pair<AdObject, Long>> pendingAds = new LinkedList<>();
    public AdPlacement placement;
    /**
     * Position in the placement's request list; reset to 0 when a round succeeds or ends in
     * notifyFailure.
     */
    public int requestIndex;
    /**
     * Set just before an adapter load, and cleared by the callback or when a request is skipped.
     */
    public volatile boolean loading = false;
    /**
     * Holds at most one deferred placement swap; a newer updatePlacement during the same load
     * replaces it, and it is run and cleared when the round ends.
     */
    public Runnable pendingCallback = null;

    public final Context context;

    public String requestId;

    public final AdAdapterFactory adapterFactory;

    /**
     * requestStartTime marks the whole round from setExtras and is zeroed once a round failure is
     * reported; loadStartTime marks the current adapter load.
     */
    public long requestStartTime;
    public long loadStartTime;

    public String versionCode;

    public AdPlacementLoader(@NonNull Context context, @NonNull AdPlacement placement,
                             @NonNull AdAdapterFactory adapterFactory, @NonNull String versionCode) {
        this.context = context;
        this.placement = placement;
        this.adapterFactory = adapterFactory;
        this.versionCode = versionCode;
    }

    @Override
    public void updatePlacement(AdPlacement placement, String versionCode) {
        // Swapping mid-load would change the list requestIndex points into, so the swap waits
        // until onAdsLoaded or notifyFailure runs pendingCallback.
        if (loading) {
            b.logDebug("resetPlacementInfo(" + placement.getId() + ")-> isLoading");
            // applied once the running load has finished
            pendingCallback = () -> {
                b.logDebug("resetPlacementInfo(" +
                        placement.getId() + ")-> old:" +
                        AdPlacementLoader.this.versionCode + ",new:" +
                        versionCode);
                this.placement = placement;
                this.versionCode = versionCode;

            };
            return;
        }

        b.logDebug("resetPlacementInfo(" +
                placement.getId() + ")-> old:" +
                this.versionCode + ",new:" +
                versionCode);

        this.placement = placement;
        this.versionCode = versionCode;
    }

    @Override
    public void setLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public AdObject getAd() {
        // Removes and returns the oldest queued ad, or null when the queue is empty.
        synchronized (this) {
            if (!pendingAds.isEmpty()) {
                AdObject currentAdObject = pendingAds.get(0).getFirst();
                pendingAds.remove(0);
                b.logDebug("getAd->currentAdObject:" + currentAdObject);
                return currentAdObject;
            }
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public List<AdObject> getAds() {
        // Returns a new list of the queued ads without removing them.
        List<AdObject> rtList = new ArrayList<>();
        for (Pair<AdObject, Long> adObjectLongPair :
                pendingAds) {
            rtList.add(adObjectLongPair.getFirst());
        }
        return rtList;
    }

    @Override
    public boolean isValid() {
        return pendingAds.isEmpty();
    }

    @Override
    public boolean isReady() {
        synchronized (this) {
            return !pendingAds.isEmpty();
        }
    }

    /**
     * Does nothing; a round starts from setExtras.
     */
    @Override
    public void loadAd() {
        //do nothing
    }

    public AdRequest getCurrentRequest() {
        // Returns null once requestIndex reaches the list size, which is how a round runs out of
        // requests.
        if (placement != null && placement.getAdRequests().size() > requestIndex) {
            // With special_one_platform in the extras, the first request of that platform is
            // returned whatever the index, or null if none matches. The index must still be below
            // the list size, so after each failed try the same request is used again until the
            // index passes the end.
            if (requestParams != null && requestParams.values != null && requestParams.values.get("special_one_platform") != null) {
                String platform = requestParams.values.get("special_one_platform");
                for (AdRequest adRequest : placement.getAdRequests()) {
                    if (adRequest.getPlatform().equals(platform)) {
                        return adRequest;
                    }
                }
                return null;
            }
            return placement.getAdRequests().get(requestIndex);
        }
        return null;
    }

    @Override
    public synchronized void setExtras(@Nullable AdExtras extras) {
        b.logDebug("loadAd->placement id:" + placement.getId());
        if (isLoading()) {
            return;
        }

        requestId = UUID.randomUUID().toString();
        requestParams = extras;
        AdStats.reportStart(placement, versionCode, requestId, "", null);
        requestStartTime = System.currentTimeMillis();
        loadNext();
    }

    public void loadNext() {
        // Runs in two phases: the first checks format, request and adapter, and the second runs
        // the chosen request. In the second phase a shouldProceed still true at the end means the
        // request was skipped and the next one is tried.
        boolean shouldProceed = true;
        if (TextUtils.isEmpty(placement.getFormat())) {
            // Unlike the other failures, a missing format goes straight to the listener, so
            // requestIndex, the round start time and pendingCallback stay as they are.
            if (listener != null) {
                listener.onAdFailed(5, "format is null");
            }
            shouldProceed = false;
        } else {
            AdRequest request = getCurrentRequest();
            // Also ends the round once the index has run past the list. With three requests and no
            // adapter for the third, the index becomes 3 and the next call fails here with code 6.
            if (request == null || TextUtils.isEmpty(request.getUnitid())) {
                notifyFailure(6, "adRequest or adUnitId is null");
                shouldProceed = false;
            } else {
                adapterLoader = adapterFactory.createAdapter(request.getPlatform(), placement.getFormat());
                // With no adapter for this platform and format, report code 7 and recurse to the
                // next request.
                if (adapterLoader == null) {
                    AdStats.reportFailure(placement, request.getUnitid(), 7, versionCode, requestId, requestStartTime);
                    requestIndex++;
                    loadNext();
                    shouldProceed = false;
                } else if (isLoading()) {
                    Log.w("AdLoader", "checkLoadAd->isLoadingAd:" + isLoading());
                    shouldProceed = false;
                }
            }

        }

        if (!shouldProceed) return;

        AdRequest request = getCurrentRequest();
        if (request == null || TextUtils.isEmpty(request.getUnitid())) {
            notifyFailure(6, "adRequest or adUnitId is null");
            shouldProceed = false;
        } else {
            b.logDebug("requestAd->adUnitId:" + request.getUnitid() + ";currentIndex:" + requestIndex);
            // A request that RequestStats flags for no-fill is reported with code 9 and skipped,
            // because shouldProceed stays true.
            if (RequestStats.shouldSkipByNoFill(request)) {
                b.logDebug("skip by too many no fill");
                AdStats.reportFailure(placement, request.getUnitid(), 9, versionCode, requestId, System.currentTimeMillis(), request);
            } else {
                try {
                    request.getCount();
                    String unitId = request.getUnitid();
                    String ext = request.getExt();
                    AdExtras adExtras = requestParams;
                    String id = requestId;
                    placement.getId();

                    if (adapterLoader != null) {
                        // Set before the load so setExtras and the isLoading check above treat the
                        // round as busy until AdapterLoadCallback clears it.
                        loading = true;
                        AdStats.reportStart(placement, versionCode, requestId, request.getUnitid(), request);
                        loadStartTime = System.currentTimeMillis();
                        AdAdapterConfig config = new AdAdapterConfig();
                        // The adapter config takes the unit id as adapterName, ext as appId and
                        // the round's request id as placementId.
                        config.adapterName = unitId;
                        config.appId = ext;
                        config.extras = adExtras;
                        config.placementId = id;
                        adapterLoader.load(context, config, new AdapterLoadCallback(AdPlacementLoader.this, request));
                        shouldProceed = false;
                    } else {
                        AdStats.reportFailure(placement, request.getUnitid(), 7, versionCode, requestId, requestStartTime);
                        requestIndex++;
                        loadNext();
                        shouldProceed = false;
                    }
                } catch (Exception e) {
                    // An exception reports code 11 and an ad_exception event, and leaves
                    // shouldProceed true so the next request is tried.
                    AdStats.reportFailure(placement, request.getUnitid(), 11, versionCode, requestId, requestStartTime);
                    PublishHostLocator.getHostBuilder("ad_exception")
                            .put("type", "requestAd")
                            .put("errmsg", e.getMessage())
                            .setMode(10);
                }
            }

            // Reached for skipped or failed requests: clear loading and move on. For example,
            // request 0 skipped by no-fill sets the index to 1 and recurses.
            if (shouldProceed) {
                loading = false;
                requestIndex++;
                loadNext();
            }
        }
    }

    /**
     * Ends a round: index back to 0, the round failure reported once (requestStartTime is zeroed
     * so a second call reports nothing), the listener told, then any deferred placement swap
     * applied.
     */
    public void notifyFailure(int errorCode, String errorMessage) {
        requestIndex = 0;
        if (requestStartTime > 0) {
            AdStats.reportFailure(placement, "", errorCode, versionCode, requestId, requestStartTime);
            requestStartTime = 0;
        }
        if (listener != null) {
            listener.onAdFailed(errorCode, errorMessage);
        }
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }
}
