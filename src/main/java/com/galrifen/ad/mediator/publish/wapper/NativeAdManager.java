/*
 * Static registry of native ad loaders keyed by placement id, plus the callback maps that
 * NativeAdLoadListener resolves. prepare stores the caller's callback, creates and caches a loader
 * with its listener on first use, and passes extras. show takes one ad from the cached loader and
 * reports either success or the reason it failed. The maps are plain HashMaps shared across all
 * calls.
 */
package com.galrifen.ad.mediator.publish.wapper;

import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdLoaderProvider;
import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.util.AdStats;
import com.galrifen.bs.AppGlobals;

import java.util.HashMap;
import java.util.Map;

public class NativeAdManager {

    public final static AdLoaderProvider loaderProvider = com.didiglobal.booster.instrument.c.r0(AdLoaderProvider.class);
    public final static Map<String, MediationAdLoader> loaders = new HashMap<>();
    public final static Map<String, ResultCallback> pendingCallbacks = new HashMap<>();
    public final static Map<String, AdShownListener> showCallbacks = new HashMap<>();

    public static boolean isReady(String placementId) {
        MediationAdLoader loader = loaders.get(placementId);
        return loader != null && loader.isReady();
    }

    /**
     * Only forgets the callback. The loader and its state are not touched.
     */
    public static void cancelPending(String placementId) {
        pendingCallbacks.remove(placementId);
    }

    public static AdObject show(String placementId) {
        AdStats.reportEvent("ad_native_show", "start", placementId, null);
        MediationAdLoader loader = loaders.get(placementId);
        AdObject adobj = null;
        if (loader != null) {
            adobj = loader.getAd();
        }
        if (adobj != null) {
            AdStats.reportEvent("ad_native_show", "suc", placementId, null);
        } else {
            // With no ad, the reason is "loading" if the loader exists and is mid-load. Otherwise
            // it is "no_fill", including when no loader exists.
            String reason = loader != null && loader.isLoading() ? "loading" : "no_fill";
            AdStats.reportEvent("ad_native_show", "fail", placementId, reason);
        }
        return adobj;
    }

    public static void prepare(String placementId, AdExtras extras, ResultCallback callback) {
        AdStats.reportEvent("ad_native_prepare", "start", placementId, null);
        // A new callback replaces any earlier one for the same id, so the earlier caller is never
        // told the result.
        if (callback != null) {
            pendingCallbacks.put(placementId, callback);
        }
        MediationAdLoader loader = loaders.get(placementId);
        // If the provider returns null, the method returns after storing the callback, and that
        // callback stays registered with no loader behind it.
        if (loader == null) {
            loader = loaderProvider.createLoader(AppGlobals.context, placementId);
            if (loader != null) {
                loader.setLoadListener(new NativeAdLoadListener(placementId));
            }
            if (loader != null) {
                loaders.put(placementId, loader);
            } else {
                return;
            }
        }
        // Extras are passed on every call, for new and cached loaders alike.
        loader.setExtras(extras);
        AdStats.reportEvent("ad_native_prepare", "start_load", placementId, null);
    }

}
