// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBNativeHandler {
    private NativeListener.NativeAdListener listener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // One plain ad: title "Ad", no icon to fetch.
        Campaign campaign = new Campaign() {
            @Override
            public int getAdchoiceSizeWidth() {
                return 0;
            }

            @Override
            public int getAdchoiceSizeHeight() {
                return 0;
            }

            @Override
            public String getIconUrl() {
                return null;
            }

            @Override
            public String getAppName() {
                return "Ad";
            }

            @Override
            public String getAppDesc() {
                return "";
            }

            @Override
            public String getAdCall() {
                return "Open";
            }
        };
        if (listener != null) listener.onAdLoaded(new ArrayList<>(Collections.singletonList(campaign)), 2);
    }

    /** The shown view counts the impression; a click on it goes to the listener. */
    public void registerView(View view, Campaign campaign) {
        if (listener == null) return;
        listener.onLoggingImpression(1);
        view.setOnClickListener(v -> listener.onAdClick(campaign));
    }

    public void release() {
    }
}
