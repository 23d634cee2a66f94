/*
 * Builds Retrofit service instances on a newly configured OkHttpClient. Callers fill the public
 * interceptor, call adapter and converter lists, then call create. create fixes the interceptor
 * order, TLS settings, 60-second timeouts and timing listener, and returns the service. Each
 * create call builds a new client and Retrofit, so changes to the lists affect only later calls.
 */
package com.galrifen.nw.publish;

import com.google.gson.Gson;
import com.galrifen.feature.base.host.HostModule;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.TimingEventListener;
import com.galrifen.network.okhttp.interceptors.ErrorHandlingInterceptor;
import com.galrifen.network.okhttp.interceptors.FallbackHostInterceptor;
import com.galrifen.network.okhttp.interceptors.GzipResponseInterceptor;
import com.galrifen.network.okhttp.interceptors.HostInterceptor;
import com.galrifen.network.okhttp.interceptors.ParamsEncodingInterceptor;
import com.galrifen.nw.utils.CustomHostnameVerifier;
import com.galrifen.nw.utils.CustomTrustManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public final List<Interceptor> interceptors;
    public final List<CallAdapter.Factory> callAdapterFactories;
    public final List<Converter.Factory> converterFactories;
    public String baseUrl;

    public RetrofitClient(String baseUrl) {
        // The host setting (system property api.host) points the request at another server; the path stays.
        String host = System.getProperty("api.host");
        // getRawPath keeps only the path of the given URL, so its query and fragment are dropped.
        // The host value must include scheme and authority, because it is joined directly to that
        // path.
        this.baseUrl = host == null ? baseUrl : host + java.net.URI.create(baseUrl).getRawPath();
        interceptors = new ArrayList<>();
        callAdapterFactories = new ArrayList<>();
        converterFactories = new ArrayList<>();
    }

    public <T> T create(Class<T> clazz) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, each wrapping the next. The error
        // handler is therefore outermost and sees failures from every later interceptor, while the
        // gzip response interceptor is innermost, closest to the network.
        clientBuilder.addInterceptor(new ErrorHandlingInterceptor());
        for (Interceptor interceptor : interceptors) {
            clientBuilder.addInterceptor(interceptor);
        }
        clientBuilder.addInterceptor(new FallbackHostInterceptor());
        clientBuilder.addInterceptor(new ParamsEncodingInterceptor());
        HostModule hm = NetworkParams.getInstance().hostModule;
        // The host interceptor is installed only when a host module is configured.
        if (hm != null) {
            clientBuilder.addInterceptor(new HostInterceptor(hm, TimingEventListener.getInstance()));
        }
        clientBuilder.addInterceptor(new GzipResponseInterceptor());
        try {
            CustomTrustManager manager = new CustomTrustManager(null);
            SSLSocketFactory factory = com.didiglobal.booster.instrument.c.createSslSocketFactory(manager);
            // If the factory is null or creating it throws, the client keeps OkHttp's default TLS
            // socket factory, and the failure is only printed.
            if (factory != null) {
                clientBuilder.sslSocketFactory(factory, manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clientBuilder.hostnameVerifier(new CustomHostnameVerifier());

        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder.eventListenerFactory(TimingEventListener.getInstance().eventListenerFactory);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        for (CallAdapter.Factory callAdapterFactory : callAdapterFactories) {
            retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
        }
        Gson gson = new Gson();
        // Retrofit asks converter factories in the order they were added, so the Gson one is
        // consulted before any from converterFactories.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        for (Converter.Factory converterFactory : converterFactories) {
            retrofitBuilder.addConverterFactory(converterFactory);
        }
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(clientBuilder.build());
        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(clazz);
    }
}
