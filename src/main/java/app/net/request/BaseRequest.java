/*
 * Builds HTTP requests for OkHttp and sends them through a response cache. The constructor fills
 * default Accept-Language and User-Agent headers and copies the retry and cache defaults from the
 * OkGo singleton. Each header value is computed once and kept in a static RequestHeaders field.
 * execute() picks a cache policy from cacheMode, derives a cache key, loads and checks any cached
 * entry, and adds conditional headers. It then hands the remaining entry and the callback to the
 * policy. Subclasses supply the body and the Request through buildRequestBody and wrapRequest, and
 * createCall combines them with the shared client.
 */
package app.net.request;

import android.os.Build;
import android.text.TextUtils;

import com.galrifen.player.common.init.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.sdk.core.okgo.OkGo;
import app.sdk.core.okgo.cache.CacheEntity;
import app.sdk.core.okgo.cache.CacheMode;
import app.sdk.core.okgo.cache.policy.CachePolicy;
import app.sdk.core.okgo.cache.policy.DefaultCachePolicy;
import app.sdk.core.okgo.cache.policy.FirstCacheRequestPolicy;
import app.sdk.core.okgo.cache.policy.NoCachePolicy;
import app.sdk.core.okgo.cache.policy.NoneCacheRequestPolicy;
import app.sdk.core.okgo.cache.policy.RequestFailedCachePolicy;
import app.sdk.core.okgo.callback.Callback;
import app.sdk.core.okgo.convert.Converter;
import app.sdk.core.okgo.db.CacheDao;
import app.sdk.core.okgo.db.DaoManager;
import app.sdk.core.okgo.model.RequestHeaders;
import app.sdk.core.okgo.model.RequestParams;

/**
 * R is the concrete subclass type, so chained methods such as addParams can return it. The
 * unchecked casts of this to R rely on each subclass passing its own type as R.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<T,R extends BaseRequest> implements Serializable {

    /**
     * Transient fields are skipped by Java serialization, so only the URL, params, headers and
     * cache settings survive it. After deserialization okHttpClient is null again, and createCall
     * fetches it anew.
     */
    public transient Callback<T> callback;
    public transient Converter<T> converter;
    public transient Request okHttpRequest;
    public transient OkHttpClient okHttpClient;

    public String url;
    public String baseUrl;
    public RequestParams params = new RequestParams();
    public RequestHeaders headers = new RequestHeaders();

    public int retryCount;
    public String cacheKey;
    public CacheMode cacheMode;
    public long cacheTime;

    public BaseRequest(String url) {
        this.url = url;
        this.baseUrl = url;
        final OkGo config = OkGo.Holder.INSTANCE;
        String acceptLanguage;
        // Example: language "en" with country "US" gives "en-US,en;q=0.8", while an empty country
        // gives just "en". The result is stored in the static field, so later requests reuse it
        // without rebuilding.
        if (TextUtils.isEmpty(RequestHeaders.acceptLanguage)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            StringBuilder builder = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                builder.append('-');
                builder.append(country);
                builder.append(',');
                builder.append(language);
                builder.append(";q=0.8");
            }
            acceptLanguage = builder.toString();
            RequestHeaders.acceptLanguage = acceptLanguage;
        } else {
            acceptLanguage = RequestHeaders.acceptLanguage;
        }
        if (!TextUtils.isEmpty(acceptLanguage)) {
            headers.headersMap.put("Accept-Language", acceptLanguage);
        }
        String userAgent;
        if (TextUtils.isEmpty(RequestHeaders.userAgent)) {
            String webUserAgent = null;
            try {
                // Reads the template reflectively from the platform's internal string resource.
                // Any exception here, including from the OkGo context check, is swallowed, and the
                // code falls back to the http.agent system property.
                Integer resId = (Integer) Class.forName("com.android.internal.R$string")
                        .getDeclaredField("web_user_agent").get(null);
                OkGo okGo = OkGo.Holder.INSTANCE;
                CommonUtils.checkNotNull(okGo.context, "please call OkGo.getInstance().init() first in application!");
                webUserAgent = okGo.context.getString(resId.intValue());
            } catch (Exception ignored) {
            }
            if (TextUtils.isEmpty(webUserAgent)) {
                webUserAgent = System.getProperty("http.agent");
            }
            Locale locale = Locale.getDefault();
            StringBuffer buffer = new StringBuffer();
            String release = Build.VERSION.RELEASE;
            // An empty release string becomes "1.0". Example: release "13", language "en", country
            // "US", model M and build id B on a release build give "13; en-us; M Build/B".
            buffer.append(release.length() <= 0 ? "1.0" : release);
            buffer.append("; ");
            String language = locale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase(locale));
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase(locale));
                }
            } else {
                buffer.append("en");
            }
            // The model is appended only when the codename is "REL".
            if ("REL".equals(Build.VERSION.CODENAME)) {
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }
            String buildId = Build.ID;
            if (buildId.length() > 0) {
                buffer.append(" Build/");
                buffer.append(buildId);
            }
            // The template's format arguments receive the built string and then "Mobile ".
            // String.format ignores surplus arguments, so a template without specifiers comes back
            // unchanged.
            userAgent = String.format(webUserAgent, buffer, "Mobile ");
            RequestHeaders.userAgent = userAgent;
        } else {
            userAgent = RequestHeaders.userAgent;
        }
        if (!TextUtils.isEmpty(userAgent)) {
            headers.headersMap.put("User-Agent", userAgent);
        }
        // Defaults are copied into this request's own fields, so changing them here leaves the
        // shared OkGo configuration untouched.
        retryCount = config.retryCount;
        cacheMode = config.cacheMode;
        cacheTime = config.cacheTime;
    }

    /**
     * Each entry is put with the flag isReplace[0], or with true when no flag is passed. An empty
     * map leaves params unchanged. The method returns this as R for chaining.
     */
    public R addParams(Map<String, String> params, boolean... isReplace) {
        if (!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.params.put(entry.getKey(), entry.getValue(), isReplace.length > 0 ? isReplace[0] : true);
            }
        }
        return (R) this;
    }

    public abstract RequestBody buildRequestBody();

    public abstract Request wrapRequest(RequestBody requestBody);

    public void execute(Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        // Kept on the request so that createCall can later pass it to ProgressRequestBody.
        this.callback = callback;
        CachePolicy cachePolicy;

        // 根据缓存模式选择缓存策略
        switch (cacheMode.ordinal()) {
            // Ordinals 0 to 4 each pick one policy class. Any other ordinal leaves the policy
            // null, which is then passed to checkNotNull with "policy == null".
            case 0:
                cachePolicy = new DefaultCachePolicy<>(this);
                break;
            case 1:
                cachePolicy = new NoCachePolicy<>(this);
                break;
            case 2:
                cachePolicy = new RequestFailedCachePolicy<>(this);
                break;
            case 3:
                cachePolicy = new NoneCacheRequestPolicy<>(this);
                break;
            case 4:
                cachePolicy = new FirstCacheRequestPolicy<>(this);
                break;
            default:
                cachePolicy = null;
                break;
        }
        CommonUtils.checkNotNull(cachePolicy, "policy == null");
        BaseRequest request = cachePolicy.request;
        // A cacheKey the caller set is kept. Otherwise one is built from baseUrl and the parameter
        // map, and a null result throws NullPointerException.
        if (request.cacheKey == null) {
            String key = CommonUtils.buildCacheKey(request.baseUrl, request.params.paramsMap);
            if (key == null) {
                throw new NullPointerException("cacheKey == null");
            }
            request.cacheKey = key;
        }
        BaseRequest policyRequest = cachePolicy.request;
        if (policyRequest.cacheMode == null) {
            policyRequest.cacheMode = CacheMode.NO_CACHE;
        }
        CacheMode mode = policyRequest.cacheMode;
        // NO_CACHE skips the lookup, the conditional headers and the expiry check below.
        if (mode != CacheMode.NO_CACHE) {
            CacheDao cacheDao = ((DaoManager.Holder) null).cacheDao;
            String key = policyRequest.cacheKey;
            ArrayList list;
            CacheEntity entity;
            // Only the first row matching the key is used. A null key or no matching row gives a
            // null entity.
            if (key != null
                    && (list = (ArrayList) cacheDao.query(null, "key=?", new String[]{key}, null, null, null, null)).size() > 0) {
                entity = (CacheEntity) list.get(0);
            } else {
                entity = null;
            }
            cachePolicy.cacheEntity = entity;
            BaseRequest entityRequest = cachePolicy.request;
            // 带上缓存的验证头
            if (entity != null && mode == CacheMode.DEFAULT) {
                RequestHeaders cachedHeaders = entity.responseHeaders;
                if (cachedHeaders != null) {
                    String eTag = cachedHeaders.headersMap.get("ETag");
                    if (eTag != null) {
                        entityRequest.headers.headersMap.put("If-None-Match", eTag);
                    }
                    String lastModified = cachedHeaders.headersMap.get("Last-Modified");
                    long lastModifiedTime = 0L;
                    try {
                        // A Last-Modified that fails to parse leaves the time at 0, and then no
                        // If-Modified-Since header is added.
                        lastModifiedTime = RequestHeaders.parseGmtTime(lastModified);
                    } catch (ParseException ignored) {
                    }
                    if (lastModifiedTime > 0L) {
                        Date date = new Date(lastModifiedTime);
                        // Formats in the US locale and the GMT zone, so day and month names do not
                        // depend on the device locale.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
                        format.setTimeZone(RequestHeaders.gmtTimeZone);
                        String ifModifiedSince = format.format(date);
                        if (ifModifiedSince != null) {
                            entityRequest.headers.headersMap.put("If-Modified-Since", ifModifiedSince);
                        }
                    }
                }
            }
            CacheEntity cachedEntity = cachePolicy.cacheEntity;
            if (cachedEntity != null) {
                long cacheTime = cachePolicy.request.cacheTime;
                long currentTimeMillis = System.currentTimeMillis();
                // In DEFAULT mode the entry is expired once its timestamp is earlier than now. In
                // other modes cacheTime is added first, and a cacheTime of -1 never expires.
                // Example: timestamp 1000, cacheTime 500 and now 1600 give 1500 < 1600, so the
                // entry is expired.
                if (mode == CacheMode.DEFAULT
                        ? cachedEntity.timestamp < currentTimeMillis
                        : cacheTime != -1L && cachedEntity.timestamp + cacheTime < currentTimeMillis) {
                    cachePolicy.cacheEntity.expired = true;
                }
            }
        }
        CacheEntity cacheEntity = cachePolicy.cacheEntity;
        // An entry that is expired or lacks data or response headers is dropped, so the policy
        // gets either a usable entry or null. Conditional headers added above stay on the request
        // even when the entry is dropped.
        if (cacheEntity == null || cacheEntity.expired || cacheEntity.data == null || cacheEntity.responseHeaders == null) {
            cachePolicy.cacheEntity = null;
        }
        cachePolicy.requestAsync(cachePolicy.cacheEntity, callback);
    }

    /**
     * Builds the body first. A non-null body is wrapped in ProgressRequestBody with the current
     * callback, which execute sets. A null body goes straight to wrapRequest. The resulting
     * Request is stored in okHttpRequest before the Call is made.
     */
    public Call createCall() {
        // 构建请求体
        RequestBody requestBody = buildRequestBody();
        // 包装请求
        okHttpRequest = requestBody != null
                ? wrapRequest(new ProgressRequestBody<>(requestBody, callback))
                : wrapRequest(null);
        // 获取okHttpClient对象
        if (okHttpClient == null) {
            // The client is looked up only when none is set on this request, for example after
            // deserialization cleared the transient field.
            OkGo okGo = OkGo.Holder.INSTANCE;
            CommonUtils.checkNotNull(okGo.okHttpClient, "please call OkGo.getInstance().setOkHttpClient() first in application!");
            okHttpClient = okGo.okHttpClient;
        }
        // Each call creates a new Call for the Request just stored.
        return okHttpClient.newCall(okHttpRequest);
    }

}
