/*
 * Receives one adapter load's results for an AdPlacementLoader and drives its next step. On an
 * error it moves to the next request or ends the round, and on a non-empty ad list it queues the
 * ads and resets the loader. It also forwards dismissals to the loader's listener along with
 * stats, reading and writing the loader's public fields directly.
 */
package com.galrifen.ad.mediator.impl;

import android.os.SystemClock;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.ad.mediator.entity.AdRequest;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.ad.mediator.util.RequestStats;

import java.util.List;

import kotlin.Pair;

public class AdapterLoadCallback implements AdAdapter.AdAdapterListener {
    public final AdPlacementLoader outer;
    public final AdRequest request;

    public AdapterLoadCallback(AdPlacementLoader outerLoader, AdRequest request) {
        this.outer = outerLoader;
        this.request = request;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // The per-unit failure is reported only when an adapter load has a recorded start time.
        if (outer.loadStartTime > 0) {
            AdStats.reportFailure(outer.placement, request.getUnitid(), errorCode, outer.versionCode, outer.requestId, outer.loadStartTime, request);
        }
        RequestStats.recordResult(request, false, errorCode);
        // Cleared before loadNext, whose isLoading check would otherwise stop at once.
        outer.loading = false;
        outer.requestIndex++;
        b.logDebug("onLoadError->errorCode:" + errorCode + ";errorMsg:" + errorMsg + ";currentIndex:" + outer.requestIndex);
        AdRequest nextAdRequest = outer.getCurrentRequest();
        // Past the last request, end the round with code 3. For example, an error on the third of
        // three requests moves the index to 3 and lands here.
        if (nextAdRequest == null) {
            //end loop
            outer.notifyFailure(3, "no ad filled");
        } else {
            b.logDebug("onLoadError->loadAd again");
            outer.loadNext();
        }
    }

    @Override
    public void onAdLoaded(AdObject adObject) {
        if (adObject == null) {
            return;
        }
        if (outer.listener != null) {
            outer.listener.onAdShown(adObject);
        }
        AdStats.reportClick(adObject, outer.placement.getId(), request, outer.versionCode);
        b.logDebug("onClicked");
    }

    @Override
    public void onAdDismissed(AdObject adObject, boolean isDismissedByUser) {
        // Null ads are ignored, and the close is reported before the listener runs.
        if (adObject == null) {
            return;
        }
        AdStats.reportClose(adObject, outer.placement.getId(), request, outer.versionCode);
        if (outer.listener != null) {
            outer.listener.onAdDismissed(adObject, isDismissedByUser);
        }
    }

    @Override
    public void onAdsLoaded(List<AdObject> adObjectList) {
        // An empty result counts as an error with code 10, so the next request is tried.
        if (adObjectList.isEmpty()) {
            onError(10, "response error");
            return;
        }
        if (outer.loadStartTime > 0) {
            // Reported twice: once for the whole round from requestStartTime with no request, and
            // once for this unit from loadStartTime.
            AdStats.reportSuccess(outer.placement, request.getUnitid(), outer.versionCode, outer.requestId, outer.requestStartTime, adObjectList, null);
            AdStats.reportSuccess(outer.placement, request.getUnitid(), outer.versionCode, outer.requestId, outer.loadStartTime, adObjectList, request);
        }
        RequestStats.recordResult(request, true, 0);
        outer.loading = false;
        b.logDebug("onLoadSuccess->adObjectList:" + adObjectList.toString() + ";size:" + adObjectList.size() + ";firstObject:" + adObjectList.get(0).getOriginal());
        for (AdObject adObject : adObjectList) {
            outer.pendingAds.add(new Pair<>(adObject, SystemClock.elapsedRealtime()));
        }
        //reset
        outer.requestIndex = 0;
        if (outer.listener != null) {
            outer.listener.onAdLoaded();
        }
        // The deferred placement swap is applied only after the listener has heard of the load.
        if (outer.pendingCallback != null) {
            outer.pendingCallback.run();
            outer.pendingCallback = null;
        }
    }

    @Override
    public void onAdClicked(AdObject adObject) {
        if (adObject == null) {
            return;
        }
        AdStats.reportImpression(adObject, outer.placement.getId(), request, outer.versionCode);
        b.logDebug("onImpressed");
    }

}
