// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

/** The SDK's init callback type. */
public interface InitCallback {
}
