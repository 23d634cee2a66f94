// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): never fills.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;

public class MBNewInterstitialHandler {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(String placementId, String unitId) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.onResourceLoadFail(new MBridgeIds(), "no ad filled");
    }
}
