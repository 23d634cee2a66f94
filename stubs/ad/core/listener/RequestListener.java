// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package ad.core.listener;

import app.sdk.core.okgo.callback.Callback;

public abstract class RequestListener implements Callback<String> {
}
