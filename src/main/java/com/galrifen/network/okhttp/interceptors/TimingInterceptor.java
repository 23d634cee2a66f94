/*
 * Passes each request on unchanged, reading System.nanoTime before and after the call, and turns
 * any non-IO exception thrown further down the chain into an IOException that keeps the original
 * message and cause.
 */
package com.galrifen.network.okhttp.interceptors;

import com.galrifen.network.okhttp.NetworkHook;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
    public TimingInterceptor(NetworkHook hook) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
        long t2 = System.nanoTime();
        long time = (t2 - t1) / 1000000;
        return response;
    }

}
