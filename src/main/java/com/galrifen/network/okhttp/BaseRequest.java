/*
 * Holds the shared state of an HTTP request: method code, URL, header map and a NetworkClient
 * callback. Subclasses supply the OkHttp Callback and ResponseParser methods, and buildHeaders
 * turns the map into OkHttp Headers.
 */
package com.galrifen.network.okhttp;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;

public abstract class BaseRequest<T> implements Callback, ResponseParser<T> {

    public int method;
    public String url;
    public Map<String, String> headers;
    public NetworkClient callback;
    public BaseRequest self;

    public BaseRequest(int method, String url, NetworkClient cb) {
        this.method = method;
        this.url = url;
        // self always points at this same instance.
        this.self = this;
        this.headers = new HashMap<>();
        new HashMap<>();
        this.callback = cb;
    }

    public Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        // Returns null rather than an empty Headers when no header was added, so callers must
        // handle null.
        if (headers == null || headers.isEmpty()) {
            return null;
        }

        // Locks the map while iterating so that other code adding headers under the same lock
        // cannot change it mid-loop.
        synchronized (headers) {
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
        }
        return builder.build();
    }
}
