/*
 * Contract for a network adapter that loads ads from a config and reports single or multiple
 * results, clicks, dismissals and errors through a listener.
 */
package com.galrifen.ad.mediator.publish.adapter;

import android.content.Context;

import com.galrifen.ad.mediator.publish.adobject.AdObject;

import java.util.List;

public interface AdAdapter {
    void load(Context ctx, AdAdapterConfig config, AdAdapterListener listener);

    interface AdAdapterListener {
        void onAdLoaded(AdObject ad);

        void onAdsLoaded(List<AdObject> ads);

        void onAdClicked(AdObject ad);

        void onAdDismissed(AdObject ad, boolean isFinish);

        void onError(int code, String msg);
    }
}
