// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): never fills.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    // read by reflection in the app's MREC adapter
    private static final Vungle _instance = new Vungle();
    private final ConcurrentHashMap<String, Boolean> playOperations = new ConcurrentHashMap<>();
    private static boolean initialized;

    /** Reaches no network: the stand-in is ready at once. */
    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
    }

    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
    }

    public static VungleNativeAd getNativeAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        return null;
    }
}
