// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

public interface StringCallbackListener {
    void onSuccess(String s);

    void onError(Exception e);
}
