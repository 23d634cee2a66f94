// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk;

import com.torrono.sdk.callback.InitCallback;
import com.torrono.sdk.callback.g;

/** The SDK's init callback: it hands the init result to the app's listener. */
public class b implements InitCallback {
    public final g listener;

    public b(g listener) {
        this.listener = listener;
    }
}
