package com.galrifen.network.okhttp.interceptors;

import android.text.TextUtils;

import com.galrifen.feature.base.host.HostModule;
import com.galrifen.nw.NetworkParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request that failed with an IOException once more, to the config's fallback host.
 */
public class FallbackHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            HostModule module = NetworkParams.getInstance().hostModule;
            String fallback = module != null ? module.getFallbackHost() : null;
            if (TextUtils.isEmpty(fallback)) {
                throw e;
            }
            return chain.proceed(HostInterceptor.withHost(chain.request(), fallback));
        }
    }
}
