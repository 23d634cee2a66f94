/*
 * Per-placement listener that links a native loader's events to NativeAdManager's static callback
 * maps. Load results resolve and remove the pending prepare callback at most once and are reported
 * to AdStats. Show events reach the registered show listener, and dismissal drops that listener.
 */
package com.galrifen.ad.mediator.publish.wapper;

import com.galrifen.ad.mediator.publish.MediationAdLoader.AdLoadListener;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.util.AdStats;

public final class NativeAdLoadListener implements AdLoadListener {

    public final String placementId;

    public NativeAdLoadListener(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded() {
        ResultCallback cb = NativeAdManager.pendingCallbacks.get(placementId);
        if (cb != null) {
            // The callback is removed before it runs, so if it calls prepare again, the new
            // callback it registers is not deleted.
            NativeAdManager.pendingCallbacks.remove(placementId);
            cb.onResult(true);
        }
        AdStats.reportEvent("ad_native_prepare", "suc", placementId, null);
    }

    @Override
    public void onAdShown(AdObject ad) {
        AdShownListener l = NativeAdManager.showCallbacks.get(placementId);
        if (l != null) {
            l.onShown();
        }
    }

    @Override
    public void onAdDismissed(AdObject ad, boolean isFinish) {
        NativeAdManager.showCallbacks.remove(placementId);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        ResultCallback cb = NativeAdManager.pendingCallbacks.get(placementId);
        if (cb != null) {
            NativeAdManager.pendingCallbacks.remove(placementId);
            cb.onResult(false);
        }
        AdStats.reportEvent("ad_native_prepare", "fail", placementId, null);
    }

}
