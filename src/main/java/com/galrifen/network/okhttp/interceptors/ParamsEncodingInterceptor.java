/*
 * Rewrites POST form bodies through RequestSigner.sign. The form fields are gathered into a map
 * and passed to the signer, and the map it returns becomes the new form body, sent with the
 * original method and headers. Any other method or body type passes through unchanged.
 */
package com.galrifen.network.okhttp.interceptors;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galrifen.network.okhttp.RequestSigner;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ParamsEncodingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (!originalRequest.method().equals("POST")) {
            return chain.proceed(originalRequest);
        }
        if (!(originalRequest.body() instanceof FormBody)) {
            return chain.proceed(originalRequest);
        }
        FormBody body = (FormBody) originalRequest.body();
        Charset charset = body.contentType().charset();
        FormBody.Builder form = new FormBody.Builder(charset);
        Map<String, String> originParams = new HashMap<>();
        for (int i = 0; i < body.size(); ++i) {
            String name = body.name(i);
            String value = body.value(i);
            // A HashMap keeps one value per name, so when a field name repeats only its last value
            // survives, and the original field order is lost.
            originParams.put(name, value);
        }
        Map<String, String> encryptedParams = RequestSigner.sign(originParams, false);
        for (Map.Entry<String, String> entry : encryptedParams.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            // Entries from the signer with a null name or value are logged and left out instead of
            // being added to the form.
            if (name == null || value == null) {
                Log.e("PublicParams", "param value is null");
                continue;
            }
            form.add(name, value);
        }
        Request.Builder newRequestBuilder = originalRequest.newBuilder();
        newRequestBuilder.method(originalRequest.method(), form.build());
        return chain.proceed(newRequestBuilder.build());
    }
}
