/*
 * Represents one Vungle interstitial that the mediator can show either as an interstitial or as a
 * splash. The loader pairs each instance with a listener. Its identity comes from a random request
 * id made at construction, and getRequest rebuilds a mediator request from the unit id and the
 * extras. Both show entry points lead to playAd, which checks that the SDK is initialized and that
 * the placement can play, then starts playback with a fresh InterstitialPlayCallback; otherwise it
 * only logs a warning.
 */
package com.galrifen.ad.vungle.adapter.interstitial;

import android.app.Activity;
import android.content.Context;

import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject;
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VungleInterstitialAd implements InterstitialAdObject, SplashAdObject {

    public final String unitId;
    public final String requestId;
    public final String placementId;
    public final String format;
    public AdExtras details;
    public Listener listener;

    public VungleInterstitialAd(String placementId, AdExtras details, String unitId, String format) {
        // A new random UUID for each instance, so getId differs even between two ads on the same
        // placement.
        this.requestId = UUID.randomUUID().toString();
        this.unitId = unitId;
        this.placementId = placementId;
        this.format = format;
        this.details = details;
    }

    @Override
    public AdRequest2 getRequest() {
        AdRequest2 request = new AdRequest2();
        // When unitId or the extras map is null, that field of the new AdRequest2 keeps its
        // default.
        if (unitId != null) {
            request.unitId = unitId;
        }
        if (details != null && details.values != null) {
            request.params = details.values;
        }
        return request;
    }

    @Override
    public Object getOriginal() {
        // The ad serves as its own underlying object, so callers get this same instance back.
        return this;
    }

    @Override
    public String getId() {
        return requestId;
    }

    @Override
    public void showAd(Context context) {
    }

    @Override
    public void showSplash(@NonNull Activity activity) {
        // A splash show passes no callback, so the reward result is dropped when play ends.
        playAd(null);
    }

    @Override
    public void showWithCallback(@NonNull Activity activity, @NonNull Function1<? super Boolean, Unit> callback) {
        // When play ends, the callback receives whether onAdRewarded fired during that show.
        playAd(callback);
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public String getPlatform() {
        return "";
    }

    @Override
    public String getNetworkName() {
        return "vungle";
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getAdUnitId() {
        return "com.vungle.ads";
    }

    public void playAd(@Nullable Function1 callback) {
        // If either check fails, the only result is a warning log: no listener is told, and the
        // callback is never invoked.
        if (Vungle.isInitialized()) {
            if (Vungle.canPlayAd(placementId)) {
                AdConfig adConfig = new AdConfig();
                adConfig.setAdOrientation(2);
                adConfig.setMuted(false);

                // Each play gets its own callback object, so reward state never carries over from
                // one show to the next.
                Vungle.playAd(placementId, adConfig, new InterstitialPlayCallback(this, callback));
            } else {
                Log.w("VungleAds",
                        "Vungle ad not playable for " + placementId);
            }
        } else {
            Log.w("VungleAds", "Vungle SDK not initialized");
        }
    }

    public interface Listener {
    }
}
