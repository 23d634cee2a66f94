/*
 * Per-placement listener that feeds a reward loader's events into RewardAdManager's static maps. A
 * load success or failure sets the status string to loaded or no_load, is reported to AdStats and
 * resolves the load callback once. Dismissal runs the completion callback only when the ad
 * finished, always tells the reward callback the outcome, and then removes both.
 */
package com.galrifen.ad.mediator.publish.wapper;

import com.galrifen.ad.mediator.publish.MediationAdLoader.AdLoadListener;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.util.AdStats;

public final class RewardAdLoadListener implements AdLoadListener {

    public final String placementId;

    public RewardAdLoadListener(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded() {
        RewardAdManager.statuses.put(placementId, "loaded");
        AdStats.reportEvent("ad_reward_prepare", "suc", placementId, null);
        ResultCallback resultCb = RewardAdManager.loadCallbacks.get(placementId);
        if (resultCb != null) {
            RewardAdManager.loadCallbacks.remove(placementId);
            resultCb.onResult(true);
        }
    }

    @Override
    public void onAdShown(AdObject ad) {

    }

    @Override
    public void onAdDismissed(AdObject ad, boolean isFinish) {
        // The completion callback is removed even when isFinish is false, so an ad closed early
        // never triggers it later.
        Runnable completeCb = RewardAdManager.completeCallbacks.get(placementId);
        if (completeCb != null) {
            if (isFinish) {
                completeCb.run();
            }
            RewardAdManager.completeCallbacks.remove(placementId);
        }
        RewardAdManager.RewardCallback rewardCb = RewardAdManager.rewardCallbacks.get(placementId);
        if (rewardCb != null) {
            rewardCb.onReward(isFinish);
            RewardAdManager.rewardCallbacks.remove(placementId);
        }
    }

    @Override
    public void onAdFailed(int code, String msg) {
        RewardAdManager.statuses.put(placementId, "no_load");
        // Connectivity is checked at the moment of failure to tell no_network apart from no_fill.
        String reason = RewardAdManager.isNetworkAvailable() ? "no_fill" : "no_network";
        AdStats.reportEvent("ad_reward_prepare", "fail", placementId, reason);
        ResultCallback resultCb = RewardAdManager.loadCallbacks.get(placementId);
        if (resultCb != null) {
            RewardAdManager.loadCallbacks.remove(placementId);
            resultCb.onResult(false);
        }
    }

}
