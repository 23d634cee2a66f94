// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

/** A rewarded ad's listener: the full-screen events and the reward. */
public interface RewardAdListener extends c {
    void onUserEarnedReward();
}
