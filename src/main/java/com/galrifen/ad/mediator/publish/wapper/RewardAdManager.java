/*
 * Static state for rewarded ads keyed by placement id: cached loaders, a status string per
 * placement, and the pending load, completion and reward callbacks that RewardAdLoadListener
 * resolves and removes.
 */
package com.galrifen.ad.mediator.publish.wapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.publish.AdLoaderProvider;
import com.galrifen.bs.AppGlobals;

import java.util.HashMap;
import java.util.Map;

public class RewardAdManager {

    public final static AdLoaderProvider loaderProvider = com.didiglobal.booster.instrument.c.r0(AdLoaderProvider.class);
    public final static Map<String, MediationAdLoader> loaders = new HashMap<>();
    /**
     * Values written here are "loaded" and "no_load".
     */
    public final static Map<String, String> statuses = new HashMap<>();
    public final static Map<String, ResultCallback> loadCallbacks = new HashMap<>();
    public final static Map<String, Runnable> completeCallbacks = new HashMap<>();
    public final static Map<String, RewardCallback> rewardCallbacks = new HashMap<>();

    public interface RewardCallback {
        void onReward(boolean isSuccess);
    }

    /**
     * Checks the active network through AppGlobals.context. With no active network it returns
     * false; otherwise it returns that network's isAvailable flag.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppGlobals.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfos = cm.getActiveNetworkInfo();
        return null != netInfos && netInfos.isAvailable();
    }
}
