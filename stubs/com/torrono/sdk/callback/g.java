// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

/** The SDK's init result. */
public interface g {
    void onFailure(int code, String msg);

    void onSuccess();
}
