/*
 * Compresses outgoing request bodies by swapping in a GzipRequestBody and setting Content-Encoding
 * to gzip, keeping the request method.
 */
package com.galrifen.network.okhttp.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests without a body pass through untouched, as do requests that already carry any
        // Content-Encoding, which keeps a body from being compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), new GzipRequestBody(this, originalRequest.body()));
        Request compressedRequest = requestBuilder.build();
        return chain.proceed(compressedRequest);
    }
}
