// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

/** A bid's result: whether an ad was loaded, and its price. */
public interface BidListener {
    void onBidResult(boolean loaded, double price);
}
