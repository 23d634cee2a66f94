// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

import ad.sdk.core.net.error.AdFailure;
import app.sdk.core.okgo.callback.Callback;

/** A request callback of the SDK: onSuccess(Object) gets the parsed body. */
public abstract class RequestCallback implements Callback<Object> {
    public abstract void onSuccess(Object object);

    @Override
    public void onSuccess(AdFailure<Object> response) {
        onSuccess(response.body);
    }

    @Override
    public void onFailure(AdFailure<Object> response) {
    }
}
