/*
 * Sets rewardEarned on a RewardedInterstitialAdObject once AdMob reports that the user earned the
 * reward, ignoring the reward item's amount and type.
 */
package com.galrifen.ad.admob.adapter.reward_interstitial;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardInterstitialEarnedListener implements OnUserEarnedRewardListener {

    /**
     * Held so the later AdMob callback can flag this same ad object.
     */
    public final RewardedInterstitialAdObject rewardState;

    public RewardInterstitialEarnedListener(RewardedInterstitialAdObject rewardAdWrapper) {
        this.rewardState = rewardAdWrapper;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onUserEarnedReward: ");
        rewardState.rewardEarned = true;
    }
}
