// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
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
        if (listener == null) return;
        listener.onLoadCampaignSuccess(new MBridgeIds());
        listener.onResourceLoadSuccess(new MBridgeIds());
    }
}
