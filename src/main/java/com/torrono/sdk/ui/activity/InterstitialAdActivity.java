/*
 * Shows a full-screen interstitial ad for one unit. The intent carries the unit id and the ad as
 * JSON. onCreate parses the JSON with Gson, builds an InterstitialAdView that fills the screen,
 * and attaches the listener found in b.h under that unit id. Lifecycle calls are forwarded to the
 * view: exposure tracking on resume, countdown cancel on stop, and release on destroy.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.builder.b;
import com.torrono.sdk.callback.c;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import ad.video.view.InterstitialAdView;
import ad.util.AdReporter;

public class InterstitialAdActivity extends AppCompatActivity {

    public InterstitialAdView adView;
    public String unitId;
    public c adListener;
    public AdContent adContent;

    /**
     * Back is swallowed until the ad allows skipping. After that, the listener gets onAdClosed,
     * the close is reported as "interstitial", and the unit's entry leaves b.h.
     */
    @Override
    public void onBackPressed() {
        if (null == adView || adView.skipAvailable) {
            if (adListener != null) {
                adListener.d();
            }
            AdReporter.reportClose(adContent, this, "interstitial");
            b.h.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String adContentStr = getIntent().getStringExtra("AD_CONTENT");
        // If the AD_CONTENT extra is absent, Gson returns null for the null string, and that null
        // then reaches setAd and reportClose.
        adContent = new Gson().fromJson(adContentStr, AdContent.class);
        adView = new InterstitialAdView(this, null, 0);
        // This is null when b.h has no entry for this unit; onBackPressed checks for null before
        // calling it.
        adListener = b.h.get(unitId);
        adView.setAdListener(adListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view gets its ad before setContentView attaches it.
        adView.setAd(adContent);

        setContentView(adView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adView) {
            adView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adView) {
            // This runs on every resume, so coming back from another screen calls trackExposure
            // again.
            adView.trackExposure();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adView) {
            // The countdown is cancelled whenever the activity stops being visible, not only when
            // it closes.
            adView.cancelCountdown();
        }
    }
}
