/*
 * Contract for a loader bound to one placement. It can be given a new placement and version, loads
 * ads, reports progress through AdLoadListener, and hands out one or several loaded ad objects.
 */
package com.galrifen.ad.mediator.publish;

import androidx.annotation.Nullable;

import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.publish.adobject.AdObject;

import java.util.List;

public interface MediationAdLoader {

    interface AdLoadListener {
        void onAdLoaded();

        void onAdShown(AdObject ad);

        void onAdDismissed(AdObject ad, boolean isFinish);

        void onAdFailed(int code, String msg);
    }

    void updatePlacement(AdPlacement placement, String versionCode);

    boolean isValid();

    boolean isLoading();

    boolean isReady();

    void loadAd();

    AdObject getAd();

    List<AdObject> getAds();

    void setLoadListener(AdLoadListener loadListener);

    void setExtras(@Nullable AdExtras extras);
}
