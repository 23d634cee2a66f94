// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.callback;

import ad.sdk.core.net.error.AdFailure;

public interface Callback<T> {
    void onSuccess(AdFailure<T> response);

    void onFailure(AdFailure<T> response);
}
