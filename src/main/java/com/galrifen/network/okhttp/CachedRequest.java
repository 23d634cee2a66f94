/*
 * Builds a ready-to-send request from a RequestConfig inside the constructor. It turns the cache
 * policy into a CacheControl, merges RequestSigner's shared parameters with the caller's,
 * optionally folds them into one data parameter, then derives the URL and copies shared default
 * headers onto this request. The steps must stay in this order because buildUrl reads this.params
 * and this.method.
 */
package com.galrifen.network.okhttp;

import android.text.TextUtils;

import com.galrifen.base.utils.CommonUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

public abstract class CachedRequest<T> extends BaseCachedRequest<T> {

    /**
     * Mutable settings read once by the constructor; cachePolicy must be non-null or construction
     * throws NullPointerException.
     */
    public static class RequestConfig<T> {
        public boolean flag;
        public String path = "";
        public String host = "";
        /**
         * Evaluated for each new config, so HttpManager must be ready before a RequestConfig is
         * created.
         */
        public NetworkClient client = HttpManager.getInstance().getClient();
        public Map<String, String> params;
        public boolean sign;
        public BaseCachedRequest.ResponseCallback<T> callback;
        public CacheOptions cachePolicy;
        /**
         * Default 1; buildUrl treats 2 by combining host and path with no query, and every other
         * value by appending params as a query.
         */
        public int method = 1;
    }

    public CachedRequest(RequestConfig<T> requestConfig) {
        // The superclass gets an empty URL; the real one is assigned below once params exist.
        super(requestConfig.method, "", requestConfig.client, requestConfig.callback);
        CacheOptions cachePolicy = requestConfig.cachePolicy;
        CacheControl.Builder builder = new CacheControl.Builder();
        if (cachePolicy.noStore) {
            builder.noStore();
        }
        int maxAge = cachePolicy.maxAge;
        // -1 means no max-age directive; e.g. 300 becomes max-age of 300 seconds.
        if (maxAge != -1) {
            builder.maxAge(maxAge, TimeUnit.SECONDS);
        }
        this.cacheOptions = builder.build();
        Map<String, String> params = requestConfig.params;
        boolean sign = requestConfig.sign;
        // TreeMap keeps keys sorted, so parameters come out in alphabetical order, and adding
        // caller params after common ones lets caller values replace common values with the same
        // key.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.putAll(RequestSigner.commonParams);
        if (params != null) {
            treeMap.putAll(params);
        }
        if (sign) {
            // Replace all parameters with a single "data" parameter built from them
            String data = RequestSigner.buildQueryString(treeMap, true);
            treeMap = new TreeMap<>();
            treeMap.put("data", data);
        }
        this.params = treeMap;
        // Must come after params is assigned, since buildUrl reads this.params.
        this.url = buildUrl(requestConfig);
        Map<String, String> commonHeaders;
        // Locking on RequestSigner.class makes this check-and-create atomic with respect to other
        // code holding the same lock.
        synchronized (RequestSigner.class) {
            // Lazily create the default headers shared by all requests
            Map<String, String> currentHeaders = RequestSigner.commonHeaders;
            if (currentHeaders == null || currentHeaders.isEmpty()) {
                HashMap<String, String> defaultHeaders = new HashMap<>();
                RequestSigner.commonHeaders = defaultHeaders;
                // User-Agent starts as an empty value in the shared map.
                defaultHeaders.put("User-Agent", "");
                RequestSigner.commonHeaders.put("Accept-Encoding", "gzip");
            }
            commonHeaders = RequestSigner.commonHeaders;
        }
        if (commonHeaders != null && !commonHeaders.isEmpty()) {
            // Locks the headers map so this copy does not interleave with other code that
            // synchronizes on it.
            synchronized (this.headers) {
                this.headers.putAll(commonHeaders);
            }
        }
    }

    /**
     * Returns host plus path, and for any method but 2 appends the already-built params as a query
     * string.
     */
    public String buildUrl(RequestConfig<T> requestConfig) {
        String url;
        if (2 == this.method) {
            url = RequestSigner.combinePath(requestConfig.host, requestConfig.path);
        } else {
            String host = requestConfig.host;
            String path = requestConfig.path;
            // A null or empty host adds nothing, leaving just the path.
            url = (TextUtils.isEmpty(host) ? "" : host) + path;
            String query;
            // Holds the CommonUtils class lock while encoding, which only serialises against code
            // locking the same class.
            synchronized (CommonUtils.class) {
                StringBuilder builder = new StringBuilder();
                try {
                    boolean first = true;
                    for (Map.Entry<String, String> entry : this.params.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Entries with a null key or value are skipped; first ensures '&' goes
                        // only between written pairs.
                        if (key != null && value != null) {
                            if (!first) {
                                builder.append("&");
                            } else {
                                first = false;
                            }
                            builder.append(key);
                            builder.append("=");
                            // Only values are URL-encoded, keys are appended as they are; e.g.
                            // {a=x y, b=1} gives a=x+y&b=1.
                            builder.append(URLEncoder.encode(value, "UTF-8"));
                        }
                    }
                } catch (Exception e) {
                    // A failure ends the loop but keeps the text built so far, so the query may
                    // hold only the earlier pairs.
                    e.printStackTrace();
                }
                query = builder.toString();
            }
            // With no pairs written no '?' is added; e.g. host h, path /p and {k=v} give h/p?k=v.
            if (!TextUtils.isEmpty(query)) {
                url = url + "?" + query;
            }
        }
        return url;
    }
}
