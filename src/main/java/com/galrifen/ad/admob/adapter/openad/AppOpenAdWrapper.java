/*
 * Wraps a loaded AdMob app-open ad as a mediator RewardAdObject. It answers the mediator's
 * identity queries with fixed values and shows the ad on request. Showing installs a full-screen
 * callback that turns AdMob show events into calls on the listener captured at load time. That
 * callback runs the caller's close action once the ad is dismissed or fails to show.
 */
package com.galrifen.ad.admob.adapter.openad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.RewardAdObject;

import java.util.UUID;

public class AppOpenAdWrapper implements RewardAdObject {
    /**
     * A random id is generated for each wrapper, so two ads from the same unit still get different
     * ids from getId.
     */
    public final String uuid = UUID.randomUUID().toString();
    public final AppOpenAd appOpenAd;
    public final AdAdapter.AdAdapterListener callback;
    /**
     * Extras from the adapter config; this may be null, and getRequest handles that case.
     */
    public final AdExtras adInfo;

    public AppOpenAdWrapper(AppOpenAd appOpenAd, AdExtras adInfo,
                            AdAdapter.AdAdapterListener callback) {
        this.appOpenAd = appOpenAd;
        this.adInfo = adInfo;
        this.callback = callback;
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public AdRequest2 getRequest() {
        // A request is rebuilt only when both the extras and their value map exist; otherwise null
        // is returned, so callers must handle a missing request.
        if (adInfo != null && adInfo.values != null) {
            AdRequest2 request = new AdRequest2();
            // The same map object is assigned rather than copied, so later changes to the extras'
            // values show up in this request too.
            request.params = adInfo.values;
            return request;
        }
        return null;
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getFormat() {
        // Matches the "open_ad" format key that AdMobAdapterFactory maps to AppOpenAdAdapter.
        return "open_ad";
    }

    @Override
    public String getNetworkName() {
        return "admob";
    }

    @Override
    public String getAdUnitId() {
        return "com.google.android.gms.ads";
    }

    @Override
    public Object getOriginal() {
        return appOpenAd;
    }

    @Override
    public String getPlatform() {
        return "";
    }

    @Override
    public void showRewardVideo(Activity activity, Runnable onClose) {
        // The callback is set before show, so events from this show reach it.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            /** Called when fullscreen content is shown. */
            @Override
            public void onAdShowedFullScreenContent() {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAdShowedFullScreenContent: ");
                callback.onAdClicked(AppOpenAdWrapper.this);
            }

            /** Called when fullscreen content is dismissed. */
            @Override
            public void onAdDismissedFullScreenContent() {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAdDismissedFullScreenContent: ");
                // The dismissal reaches the listener before onClose runs.
                callback.onAdDismissed(AppOpenAdWrapper.this, false);
                if (onClose != null) {
                    onClose.run();
                }
            }

            /** Called when fullscreen content failed to show. */
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAdFailedToShowFullScreenContent: " + adError.toString());
                // A failed show reports a dismissal to the listener and runs onClose.
                callback.onAdDismissed(AppOpenAdWrapper.this, false);
                if (onClose != null) {
                    onClose.run();
                }
            }

            /** Called when fullscreen content is clicked. */
            @Override
            public void onAdClicked() {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onAdClicked: ");
                callback.onAdLoaded(AppOpenAdWrapper.this);
            }


        });

        appOpenAd.show(activity);
    }
}
