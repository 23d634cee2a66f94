/*
 * Wraps the rest of the interceptor chain so that IO failures pass through unchanged, while any
 * other throwable is reported to the configured error callback, when one is set, and then rethrown
 * inside an IOException.
 */
package com.galrifen.network.okhttp.interceptors;

import java.io.IOException;

import com.galrifen.nw.NetworkParams;
import com.galrifen.nw.publish.config.ErrorCallback;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ErrorHandlingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            ErrorCallback ecb = NetworkParams.getInstance().errorCallback;
            if (ecb != null) {
                ecb.onError(t, "on unexpected exception " + t.toString() + ", request=" + chain.request());
            }
            throw new IOException(t);
        }
    }
}
