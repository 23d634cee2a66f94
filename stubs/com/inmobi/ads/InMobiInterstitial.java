// Stands in for the InMobi SDK 9.x (com.inmobi.monetization; no registry serves that API): a load answers one plain ad.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;
import java.util.HashMap;

public class InMobiInterstitial {
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown and at once closed: displayed, the reward, dismissed. */
    public void show() {
        ready = false;
        listener.onAdDisplayed(this, new AdMetaInfo());
        listener.onRewardsUnlocked(this, new HashMap<>(Collections.singletonMap("reward", 1)));
        listener.onAdDismissed(this);
    }
}
