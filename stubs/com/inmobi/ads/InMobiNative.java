// Stands in for the InMobi SDK 9.x (com.inmobi.monetization; no registry serves that API): a load answers one plain ad.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.HashMap;

public class InMobiNative {
    private final NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdCtaText() {
        return "Open";
    }

    public String getAdIconUrl() {
        return null;
    }

    /** A grey placeholder whose showing counts the impression; a click goes to the listener. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        View view = new View(context);
        view.setBackground(new ColorDrawable(Color.LTGRAY));
        view.setOnClickListener(v -> reportAdClickAndOpenLandingPage());
        listener.onAdImpressed(this);
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this, new HashMap<>());
    }

    public void destroy() {
    }
}
