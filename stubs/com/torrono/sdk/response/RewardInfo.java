// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** A rewarded ad's reward: seconds to watch, and the url told when it is earned. */
public class RewardInfo implements java.io.Serializable {
    public int remain_sec;
    public String reward_notify_url;
}
