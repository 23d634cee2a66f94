// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.builder;

import com.torrono.sdk.callback.c;

import java.util.HashMap;
import java.util.Map;

/** The rewarded ads' builder: the listener of each unit id. */
public class RewardAdManager {
    public static final Map<String, c> listeners = new HashMap<>();
}
