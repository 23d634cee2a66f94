// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Hands a response to the listener on the main thread. */
public class ResponseCall<T> {
    private final StringCallbackListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResponseCall(Context context, StringCallbackListener listener) {
        this.listener = listener;
    }

    public void doSuccess(T body) {
        handler.post(() -> listener.onSuccess(String.valueOf(body)));
    }

    public void doFail(Exception e) {
        handler.post(() -> listener.onError(e));
    }
}
