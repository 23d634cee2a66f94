/*
 * Receives AdMob's initialization-complete event and walks the per-adapter status map, reading
 * each adapter's latency and state. It then runs the completion callback that was handed to
 * AdMobAdapterFactory.
 */
package com.galrifen.ad.admob.adapter.publish;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class InitCompleteListener implements OnInitializationCompleteListener {

    /**
     * This may be null, in which case the final step is skipped.
     */
    public final Runnable completionCallback;

    public InitCompleteListener(AdMobAdapterFactory adMobAdapterFactory, Runnable completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("Adapter name: " + adapterClass + ", Latency: "
                    + status.getLatency() + ", state: " + status.getInitializationState());
        }
        // The callback runs only after every status entry has been visited, so it marks the end of
        // SDK startup for whoever created the factory.
        if (completionCallback != null) {
            completionCallback.run();
        }
    }
}
