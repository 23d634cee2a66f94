package com.galrifen.network.okhttp.interceptors;

import com.galrifen.feature.base.host.HostModule;
import com.galrifen.network.okhttp.TimingEventListener;
import com.galrifen.nw.NetworkParams;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the module's host (the module given, else the network config's), leaves a request already
 * sent to the fallback host as it is, and tells the timing listener whether the answer came from the cache.
 */
public class HostInterceptor implements Interceptor {
    public final HostModule module;
    public final TimingEventListener listener;

    public HostInterceptor(HostModule module, TimingEventListener listener) {
        this.module = module;
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HostModule m = module != null ? module : NetworkParams.getInstance().hostModule;
        Request request = chain.request();
        HttpUrl fallback = m == null || m.getFallbackHost() == null ? null : HttpUrl.parse(m.getFallbackHost());
        if (m != null && !(fallback != null && fallback.host().equals(request.url().host())
                && fallback.port() == request.url().port())) {
            request = withHost(request, m.getHost());
        }
        Response response = chain.proceed(request);
        if (listener != null) {
            listener.setFromCache(chain.call(), response.cacheResponse() != null);
        }
        return response;
    }

    /** The request with the scheme, host and port of baseUrl; a null or unparseable baseUrl keeps it. */
    public static Request withHost(Request request, String baseUrl) {
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base == null) {
            return request;
        }
        return request.newBuilder().url(request.url().newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
    }
}
