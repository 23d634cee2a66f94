/*
 * Holds one shared NetworkClient and builds the OkHttpClient behind it. getInstance creates the
 * singleton lazily with double-checked locking. getClient returns the stored client and rebuilds
 * it when its OkHttp cache is closed or the check throws. createClient sets up a 20 MiB disk cache
 * in the app cache directory, fixed timeouts, an in-memory cookie jar, optional custom SSL, and
 * interceptors that run in the order they are added.
 */
package com.galrifen.network.okhttp;

import com.galrifen.bs.AppGlobals;
import com.galrifen.network.okhttp.interceptors.ErrorHandlingInterceptor;
import com.galrifen.network.okhttp.interceptors.GzipRequestInterceptor;
import com.galrifen.network.okhttp.interceptors.InterceptorDefault;
import com.galrifen.network.okhttp.interceptors.ParamsEncodingInterceptor;
import com.galrifen.network.okhttp.interceptors.TimingInterceptor;
import com.galrifen.nw.utils.CustomHostnameVerifier;
import com.galrifen.nw.utils.CustomTrustManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.io.FileSystem;

public class HttpManager {
  public static HttpManager instance;
  public NetworkClient client;

  public static HttpManager getInstance() {
    if (instance == null) {
      synchronized (HttpManager.class) {
        if (instance == null) {
          instance = new HttpManager();
        }
      }
    }
    return instance;
  }

  /**
   * Custom trust and hostname checks are installed only when RequestSigner.listener is set; a null
   * socket factory changes only the verifier, and an exception is printed and skips the remaining
   * steps.
   */
  public void applySsl(OkHttpClient.Builder builder) {
    if (RequestSigner.listener != null) {
      try {
        CustomTrustManager trustManager = new CustomTrustManager(null);
        SSLSocketFactory sslSocketFactory = com.didiglobal.booster.instrument.c.createSslSocketFactory(trustManager);
        if (sslSocketFactory != null) {
          builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        builder.hostnameVerifier(new CustomHostnameVerifier());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Synchronized so concurrent callers share one client; the recursion ends after one step because
   * a null client is rebuilt and returned directly.
   */
  public synchronized NetworkClient getClient() {
    if (this.client == null) {
      this.client = createClient(null);
      return this.client;
    }

    try {
      if (this.client.client.cache() != null && this.client.client.cache().isClosed()) {
        this.client = null;
        return getClient();
      }
    } catch (Exception e) {
      this.client = null;
      return getClient();
    }

    return this.client;
  }

  /**
   * Each call builds a new OkHttpClient with its own cookie jar, so a rebuilt client starts with
   * no cookies.
   */
  public synchronized NetworkClient createClient(CachedRequest.RequestConfig postRequestConfig) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    String cacheDir = RequestSigner.getCacheDir();
    if (cacheDir != null) {
      File cacheFile = new File(cacheDir, "httpCache");
      int OKHTTP_CACHE_SIZE = 20 * 1024 * 1024;

      builder.cache(new Cache(cacheFile, OKHTTP_CACHE_SIZE));
    }

    builder.connectTimeout(12L, TimeUnit.SECONDS);

    builder.writeTimeout(12L, TimeUnit.SECONDS);

    builder.readTimeout(30,  TimeUnit.SECONDS);

    // In-memory cookies, keyed by host
    builder.cookieJar(new CookieJar() {
      public final HashMap<String, List<Cookie>> cookies = new HashMap<>();

      @Override
      public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = this.cookies.get(url.host());
        if (cookies == null) {
          cookies = new ArrayList<>();
        }
        return cookies;
      }

      @Override
      public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each response replaces the host's whole list, so cookies set by earlier responses for
        // that host are dropped.
        this.cookies.put(url.host(), cookies);
      }
    });

    Map<String, String> commonParams = RequestSigner.commonParams;
    // Added first and only when AppGlobals.initialized is set, so it runs before timing and the
    // other interceptors.
    if (AppGlobals.initialized) {
      builder.addInterceptor(new InterceptorDefault(null));
    }

    applySsl(builder);

    builder.addInterceptor(new TimingInterceptor(null));

    builder.addInterceptor(new ParamsEncodingInterceptor());

    // Gzip request compression comes only from an explicit config; getClient passes null, so the
    // shared client never has it.
    if (postRequestConfig != null && postRequestConfig.flag) {
      builder.addInterceptor(new GzipRequestInterceptor());
    }

    // Added last, so it is the innermost application interceptor, nearest the network.
    builder.addInterceptor(new ErrorHandlingInterceptor());

    return new NetworkClient(builder.build());
  }
}
