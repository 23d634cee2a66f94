/*
 * Asks for gzip on every request. For successful responses marked gzip, it reads the whole body as
 * UTF-8 text and returns a copy of the response with that text as its body and without the
 * Content-Encoding header.
 */
package com.galrifen.network.okhttp.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GzipResponseInterceptor implements Interceptor {
    @Override

    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.header("Accept-Encoding", "gzip");
        Response response = chain.proceed(requestBuilder.build());
        if (response != null && response.isSuccessful()) {
            String contentEncoding = response.header("Content-Encoding");
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                // bytes() consumes the body and holds it in memory whole, so from here on only a
                // rebuilt response can be returned.
                String contentStr = new String(response.body().bytes(), "UTF-8");
                if (!TextUtils.isEmpty(contentStr)) {
                    ResponseBody body = ResponseBody.create(response.body().contentType(), contentStr);
                    Response.Builder resBuider = response.newBuilder();
                    resBuider.body(body);
                    resBuider.removeHeader("Content-Encoding");
                    return resBuider.build();
                }
                // An empty body is still rebuilt, as an empty string with the same content type,
                // because the original body has already been read.
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), "")).removeHeader("Content-Encoding").build();
            }

        }
        return response;
    }
}
