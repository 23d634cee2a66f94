/*
 * Shows a full-screen rewarded video ad for one unit and is laid out like RewardedActivity.
 * onCreate parses the AD_CONTENT JSON with Gson, reads UNIT_ID, takes that unit's entry from
 * RewardAdManager.listeners as a RewardAdListener, and binds the ad to a new RewardAdView. Resume,
 * stop and destroy are passed on to the view.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.builder.RewardAdManager;
import com.torrono.sdk.callback.c;
import com.torrono.sdk.callback.RewardAdListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import ad.video.view.RewardAdView;
import ad.util.AdReporter;

public class RewardedLanActivity extends AppCompatActivity {

    public String unitId;
    public c adListener;
    public AdContent adContent;
    public RewardAdView adView;

    @Override
    public void onBackPressed() {
        // Presses are swallowed until canClose turns true. After that, any listener gets d(), the
        // close is reported as "reward video", the unit's listener entry is removed, and the
        // activity finishes.
        if (null == adView || adView.canClose) {
            if (adListener != null) {
                adListener.d();
            }
            AdReporter.reportClose(adContent, this, "reward video");
            RewardAdManager.listeners.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String adContentStr = getIntent().getStringExtra("AD_CONTENT");
        // A missing AD_CONTENT extra yields null from Gson, and that null flows into bindAd and
        // reportClose.
        adContent = new Gson().fromJson(adContentStr, AdContent.class);
        adView = new RewardAdView(this, null, 0);
        adListener = RewardAdManager.listeners.get(unitId);
        // The cast needs the stored entry to be a RewardAdListener; a null entry passes through
        // unchanged.
        adView.setAdListener((RewardAdListener) adListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.bindAd(adContent);

        setContentView(adView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adView) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adView) {
            adView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adView) {
            // This runs on every stop, so leaving the screen without closing also stops the
            // countdown.
            adView.stopCountdown();
        }
    }
}
