// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    // read by reflection in the app's MREC adapter
    private static final Vungle _instance = new Vungle();
    private final ConcurrentHashMap<String, Boolean> playOperations = new ConcurrentHashMap<>();
    private static boolean initialized;
    static Context appContext;
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    /** Reaches no network: the stand-in is ready at once. */
    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        initialized = true;
        appContext = context.getApplicationContext();
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loaded.add(placementId);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** Plays to the end at once: start, viewed, rewarded, end. */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        callback.onAdRewarded(placementId);
        callback.onAdEnd(placementId, true, false);
        callback.onAdEnd(placementId);
    }

    /** The MREC: a plain view holding the title; visible counts as viewed, a click goes to the callback. */
    public static VungleNativeAd getNativeAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        VungleBanner view = new VungleBanner(appContext, placementId, callback);
        return new VungleNativeAd() {
            @Override
            public View renderNativeView() {
                callback.onAdStart(placementId);
                return view;
            }

            @Override
            public void setAdVisibility(boolean visible) {
                if (visible) callback.onAdViewed(placementId);
            }

            @Override
            public void finishDisplayingAd() {
                callback.onAdEnd(placementId);
            }
        };
    }
}
