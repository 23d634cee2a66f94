/*
 * Marks a RewardAdWrapper as rewarded when AdMob reports that the user earned the reward; the
 * reward item itself is not read.
 */
package com.galrifen.ad.admob.adapter.reward;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {

    /**
     * The wrapper whose rewardEarned field this listener sets.
     */
    public final RewardAdWrapper rewardState;

    public RewardEarnedListener(RewardAdWrapper rewardAdWrapper) {
        this.rewardState = rewardAdWrapper;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onUserEarnedReward: ");
        rewardState.rewardEarned = true;
    }
}
