/*
 * Initializes the Vungle SDK once per instance and creates per-format AdAdapter objects. Load
 * requests made before init completes can be queued in placementIds and listeners, both keyed by
 * the same config. On successful init, each entry that has both a placement id and a listener is
 * loaded through createAdapter. Below Lollipop init is skipped entirely, so queued requests are
 * never replayed. isMrec decides which banner adapter is built.
 */
package com.galrifen.ad.vungle.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import android.util.Log;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.vungle.adapter.banner.VungleBannerAdapter;
import com.galrifen.ad.vungle.adapter.interstitial.VungleInterstitialLoader;
import com.galrifen.ad.vungle.adapter.mrec.VungleMrecAdapterFactory;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VungleAdapter {
    /**
     * Both maps must be filled under the same AdAdapterConfig key, because the replay in onSuccess
     * skips keys missing from either map. Lookup relies on the config's equals and hashCode.
     */
    public Map<AdAdapterConfig, String> placementIds = new HashMap<>();
    public Map<AdAdapterConfig, AdAdapterListener> listeners = new HashMap<>();
    /**
     * Unboxed in createAdapter, so it must be non-null whenever a "banner" adapter is requested.
     */
    public Boolean isMrec;

    public VungleAdapter(final Context context, String appId, Boolean isMrec) {
        this.isMrec = isMrec;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug(
                "sdk init error for android version lower than L");
            return;
        }

        VungleSettings settings =
            new VungleSettings.Builder().setMinimumSpaceForAd(20971520L)
                .setMinimumSpaceForInit(22020096L)
                .setAndroidIdOptOut(false)
                .build();
        // The application context is passed so the SDK keeps no reference to a shorter-lived
        // context.
        Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("sdk init success");
                Vungle.setIncentivizedFields(
                    "User",
                    "RewardTitle",
                    "RewardedBody",
                    "KeepWatching",
                    "RewardedClose"
                );
                // Load the requests that were queued before the SDK was ready
                if (!placementIds.isEmpty()) {
                    // Keys are only read, never removed, so the maps keep their entries after the
                    // replay.
                    Iterator<AdAdapterConfig> iterator = placementIds.keySet().iterator();
                    while (iterator.hasNext()) {
                        AdAdapterConfig key = iterator.next();
                        if (placementIds.get(key) != null && listeners.get(key) != null) {
                            // The stored id chooses the adapter type. For example, "banner" with
                            // isMrec true yields a VungleMrecAdapterFactory.
                            AdAdapter adapter = createAdapter(placementIds.get(key));
                            adapter.load(context, key, listeners.get(key));
                        }
                    }
                }
            }

            @Override
            public void onError(
                VungleException exception) {
                // Init failure is only logged. Queued requests stay in the maps and their
                // listeners receive no callback.
                Log.w("VungleAds",
                    "sdk init error code : " + exception.getExceptionCode()
                    + "msg : " + exception
                    .getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        }, settings);
    }

    /**
     * Maps a format name to an adapter. "reward" and "interstitial" share
     * VungleInterstitialLoader, which receives the name as its placement. "banner" picks the MREC
     * or plain banner adapter by isMrec. Empty, null or any other names give null.
     */
    public AdAdapter createAdapter(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        switch (placementId) {
            case "reward":
            case "interstitial":
                return new VungleInterstitialLoader(new VungleAdapterCallback(this, placementId), placementId);
            case "banner":
                if (isMrec) {
                    return new VungleMrecAdapterFactory();
                }
                return new VungleBannerAdapter();
            default:
                return null;
        }
    }

    /** Lets a loader park its config and listener here until the SDK is initialized. */
    public static class VungleAdapterCallback implements VungleInterstitialLoader.Callback {
        public final VungleAdapter adapter;
        /**
         * The format name this callback was created for, as passed to createAdapter.
         */
        public final String target;

        public VungleAdapterCallback(VungleAdapter adapter, String target) {
            this.adapter = adapter;
            this.target = target;
        }
    }
}
