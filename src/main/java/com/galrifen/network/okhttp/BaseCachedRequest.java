/*
 * Runs an HTTP request through OkHttp, with an app-level disk cache (CacheManager) consulted
 * before and after the network. loadOrFetch builds a cache key from the url and params and serves
 * a fresh entry through deliverCached. Otherwise it calls execute, which enqueues the call with
 * this object as its callback. onResponse parses the body with parseNetworkResponse, which also
 * writes the text to the disk cache. Network failures and error statuses first try loadFromCache
 * before reporting an error, and every listener call is posted through callback.handler with its
 * exceptions only logged.
 */
package com.galrifen.network.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import com.galrifen.base.utils.StringUtils;
import com.galrifen.nw.okhttp.chache.CacheEntry;
import com.galrifen.nw.okhttp.chache.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseCachedRequest<T> extends BaseRequest<T> {

  /**
   * Receives every result; it is checked again inside each posted Runnable, so setting it to null
   * before the Runnable runs drops that delivery.
   */
  public ResponseCallback<T> listener;
  /**
   * Drives both caches: max-age or max-stale sets the disk-cache lifetime, no-store blocks disk
   * writes, no-cache skips the disk lookup, and only-if-cached keeps loadOrFetch off the network.
   */
  public CacheControl cacheOptions;
  public final Gson gson = new Gson();
  /**
   * Set only by loadOrFetch; while it is empty, loadFromCache finds nothing and
   * parseNetworkResponse stores nothing, so calling execute directly gets no disk cache.
   */
  public String cacheKey;
  public final JsonParser jsonParser = new JsonParser();
  public Request request;
  public RequestSigner signer = new RequestSigner();
  /**
   * Sent as a form body for method 2 and used in the cache key for every method.
   */
  public Map<String, String> params;

  public BaseCachedRequest(int method, String url, NetworkClient client, ResponseCallback<T> listener) {
    super(method, url, client);
    this.listener = listener;
  }

  /**
   * Builds the OkHttp request and enqueues it; the outcome arrives later in onResponse or
   * onFailure on an OkHttp worker thread.
   */
  public void execute() {
    try {
      Request.Builder builder = new Request.Builder();
      builder.url(url);
      builder.tag(Object.class, self);
      // method 2 sends the params as a form body
      if (2 == method && params != null) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
          // Pairs with a null key or value are left out of the form.
          if (entry.getValue() != null && entry.getKey() != null) {
            String name = entry.getKey();
            String value = String.valueOf(entry.getValue());
            if (name == null) {
              throw new NullPointerException("name == null");
            }
            form.add(name, value);
          }
        }
        // Any method other than 2, or a null params map, leaves the builder on its GET default
        // with no body.
        builder.method("POST", form.build());
      }
      // buildHeaders is called twice here, so it must return the same headers both times.
      if (buildHeaders() != null) {
        builder.headers(buildHeaders());
      }
      // OkHttp's own cache directives are applied only while CacheManager is not ready; once it is
      // ready, loadOrFetch does the caching instead.
      if (cacheOptions != null && CacheManager.getInstance().isReady() != true) {
        builder.cacheControl(cacheOptions);
      }

      request = builder.build();
      Call call = callback.client.newCall(request);
      call.enqueue(this);
    } catch (Exception e) {
      // A failure while building or enqueuing takes the same path as a network failure, including
      // the disk-cache fallback.
      onFailure(null, null);
    }
  }

  public interface ResponseCallback<T> {

    /**
     * deliveredform is true when the result came from a cache: the disk cache through
     * deliverCached, or a response OkHttp served from its own cache.
     */
    void onSuccess(T response, Object tag, boolean deliveredform);

    void onError(Exception error, Object tag);
  }

  /**
   * Fallback for failures: needs a ready disk cache, a key set by loadOrFetch and a positive
   * max-age, and returns true when a non-empty entry was handed to deliverCached, whatever its
   * age.
   */
  public boolean loadFromCache() {
    if (CacheManager.getInstance().isReady() == true
        && !TextUtils.isEmpty(cacheKey)
        && cacheOptions.maxAgeSeconds() > 0) {
      CacheEntry cacheEntry = CacheManager.getInstance().diskCache.getCache(cacheKey);
      if (cacheEntry != null) {
        byte[] data = cacheEntry.data;
        if (data != null && data.length != 0) {
          deliverCached(cacheKey, new String(cacheEntry.data));
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Cached text is parsed with a null Response. A null result removes the entry and is still
   * reported through onSuccess as null; an exception from parse is reported through onError and
   * leaves the entry in place.
   */
  public final void deliverCached(String cacheKey, String responseBody) {
    T parsedResult = null;
    try {
      if (responseBody != null) {
        parsedResult = parse(null, responseBody);
      }

      if (parsedResult == null) {
        CacheManager.getInstance().diskCache.removeCache(cacheKey);
      }

      if (listener != null) {
        T finalParsedResult = parsedResult;
        callback.handler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              try {
                listener.onSuccess(finalParsedResult, self, true);
              } catch (Exception e1) {
                com.didiglobal.booster.instrument.c.logError("http_log_tag", "cache response exception=" + e1.toString());
              }
            }
          }
        });
      }
    } catch (Exception e) {
      com.didiglobal.booster.instrument.c.logError("http_log_tag", "cache response exception=" + e.getMessage());
      if (listener != null) {
        callback.handler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              try {
                listener.onError(e, self);
              } catch (Exception e1) {
                com.didiglobal.booster.instrument.c.logError("http_log_tag", "cache response exception=" + e1.toString());
              }
            }
          }
        });
      }
    }
  }

  /**
   * Reads the body, inflating it only when Content-Encoding is gzip, decodes it with the
   * Content-Type charset, parses it and stores the text on disk for a non-null result. Returns
   * null for a missing, empty or failed gzip body; exceptions from parse propagate to onResponse.
   */
  public T parseNetworkResponse(Response response) throws Exception {
    byte[] data = null;
    if (response.body() != null) {
      if ("gzip".equals(response.headers().get("Content-Encoding"))) {
        byte[] unziped = response.body().bytes();
        if (unziped != null && unziped.length != 0) {
          ByteArrayOutputStream byteArrayOutputStream = null;
          ByteArrayInputStream byteArrayInputStream = null;
          GZIPInputStream gzipInputStream = null;
          try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(unziped);
            // Only inflate when the body starts with the gzip magic number
            if (((unziped[0] & 0xff) | (unziped[1] & 0xff) << 8) == 0x8b1f) {
              gzipInputStream = new GZIPInputStream(byteArrayInputStream);
              byte[] buffer = new byte[256];
              int n = 0;
              while ((n = gzipInputStream.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, n);
              }
              data =  byteArrayOutputStream.toByteArray();
            } else {
              // A gzip header without the magic bytes is treated as plain data.
              data = unziped;
            }
          } catch (Exception e) {
            e.printStackTrace();
            data = null;
          } finally {
            StringUtils.closeQuietly(byteArrayOutputStream);
            StringUtils.closeQuietly(gzipInputStream);
            StringUtils.closeQuietly(byteArrayInputStream);
          }
        } else {
          data = null;
        }
      } else {
        data = response.body().bytes();
      }

      if (data != null) {
        try {
          String charsetName = "UTF-8";
          Headers headers = response.headers();
          if (headers != null) {
            String contentTypeString = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentTypeString)) {
              try {
                MediaType contentType = MediaType.parse(contentTypeString);
                charsetName = contentType.charset().name();
              } catch (Exception e) {
                // Unparseable content type or no charset: keep UTF-8
              }
            }
          }
          String contentString = new String(data, charsetName);
          com.didiglobal.booster.instrument.c.logInfo("http_log_tag", contentString);
          T parsed = parse(response, contentString);
          // Only text that parses to a non-null result is written, so unparseable bodies never
          // reach the disk cache.
          if (cacheOptions != null && !cacheOptions.noStore() && parsed != null) {
            if (!TextUtils.isEmpty(cacheKey) && CacheManager.getInstance().isReady()) {
              CacheControl options = cacheOptions;
              // max-age wins over max-stale; for example max-age 60 stores the text for 60000 ms,
              // and with both at 0 nothing is stored.
              if (options.maxAgeSeconds() != 0) {
                CacheManager.getInstance().put(cacheKey, contentString, cacheOptions.maxAgeSeconds() * 1000);
              } else if (options.maxStaleSeconds() != 0) {
                CacheManager.getInstance()
                    .put(cacheKey, contentString, cacheOptions.maxStaleSeconds() * 1000);
              }
            }
          }

          return parsed;
        } catch (Error e) {
          e.printStackTrace();
        }
      }
    }

    return null;
  }

  /**
   * Goes straight to execute when CacheManager is not ready, cacheOptions is null or no-cache is
   * set.
   */
  public void loadOrFetch() {
    com.didiglobal.booster.instrument.c.logInfo("http_log_tag", "getUrl==" + url);
    if (CacheManager.getInstance().isReady() && cacheOptions != null && !cacheOptions.noCache()) {
      CacheEntry cacheEntry;
      String replacedUrl = url;
      if (replacedUrl.indexOf("?") > 0) {
        // The url's own query string is dropped, so the key depends on params only.
        replacedUrl = replacedUrl.substring(0, replacedUrl.indexOf("?"));
      }

      // Cache key: url without query plus the params not ignored for caching
      CacheManager cacheManager = CacheManager.getInstance();
      if (params != null) {
        List<String> keyParams = new ArrayList<>();
        Set<String> names = params.keySet();
        if (names.size() > 0) {
          for (String name : names) {
            // Names listed in cacheManager.keys are left out, so requests that differ only in
            // those params share one entry.
            if (!cacheManager.keys.contains(name)) {
              keyParams.add(name);
            }
          }
          String query;
          if (keyParams.size() == 0) {
            query = "";
          } else {
            StringBuilder queryBuilder = new StringBuilder();
            for (String name : keyParams) {
              queryBuilder.append(name);
              queryBuilder.append("=");
              queryBuilder.append(params.get(name));
              queryBuilder.append("&");
            }
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);
            query = queryBuilder.toString();
          }
          replacedUrl = replacedUrl + File.separator + query;
        }
      }

      // Kept in the field so the later loadFromCache fallback and the disk write in
      // parseNetworkResponse use this same key.
      cacheKey = replacedUrl;
      cacheEntry = CacheManager.getInstance().diskCache.getCache(cacheKey);

      // With j set the network is never used. A missing, empty or expired entry is delivered as
      // null, which also removes it.
      if (this.cacheOptions.onlyIfCached()) {
        if (cacheEntry == null) {
          deliverCached(cacheKey, null);
          return;
        }

        byte[] data = cacheEntry.data;
        if (data == null || data.length == 0) {
          deliverCached(cacheKey, null);
          return;
        }

        // Lifetime prefers max-age over max-stale and counts from the entry's serverDate; for
        // example serverDate 1000 ms with max-age 60 expires once the clock passes 61000 ms.
        int cachedTime =
            this.cacheOptions.maxAgeSeconds() > 0 ? this.cacheOptions.maxAgeSeconds() : this.cacheOptions.maxStaleSeconds();
        boolean expired =
            cacheEntry.serverDate + cachedTime * 1000L < System.currentTimeMillis() ;

        if (expired) {
          deliverCached(cacheKey, null);
          return;
        } else {
          deliverCached(cacheKey, new String(cacheEntry.data));
          return;
        }
      } else {
        // With both c and h at most 0, the cache is skipped and the call goes to the network.
        if (this.cacheOptions.maxAgeSeconds() <= 0 && this.cacheOptions.maxStaleSeconds() <= 0) {
          execute();
          return;
        }
        int expiredTime =
            this.cacheOptions.maxAgeSeconds() > 0 ? this.cacheOptions.maxAgeSeconds() : this.cacheOptions.maxStaleSeconds();
        // A missing or empty entry, or one past its lifetime, falls through to the network call
        // below.
        boolean hasData = true;
        if (cacheEntry == null) {
          hasData = false;
        } else {
          byte[] data = cacheEntry.data;
          if (data == null || data.length == 0) {
            hasData = false;
          }
        }

        if (hasData) {
          boolean expired =
              cacheEntry.serverDate + expiredTime * 1000L < System.currentTimeMillis() ;
          if (!expired) {
            deliverCached(cacheKey, new String(cacheEntry.data));
            return;
          }
        }
      }
    }
    execute();
  }

  /**
   * Does nothing without a listener. Otherwise it tries the disk cache first, and onError is
   * posted with the IOException only when the cache has nothing.
   */
  @Override
  public void onFailure(Call call, IOException e) {
    if (listener != null) {
      if (loadFromCache()) {
        return;
      }
      callback.handler.post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            try {
              listener.onError(e, self);
            } catch (Exception e1) {
              com.didiglobal.booster.instrument.c.logError("http_log_tag", "network onFailure exception=" + e1.toString());
            }
          }
        }
      });
    }
  }

  /**
   * Handles every HTTP reply; the body is closed in the finally block whichever branch runs.
   */
  @Override
  public void onResponse(Call call, final Response response) throws IOException {
    try {
      try {
        if (response.isSuccessful()) {
          final T result = parseNetworkResponse(response);
          if (result == null) {
            // A null parse result removes this url's entries from OkHttp's cache, yet onSuccess is
            // still called with null.
            callback.clearCache(self);
          }

          if (listener != null) {
            callback.handler.post(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  try {
                    // The flag is true when OkHttp answered from its own cache.
                    listener.onSuccess(result, self, response.cacheResponse() != null);
                  } catch (Exception e1) {
                    com.didiglobal.booster.instrument.c.logError("http_log_tag", "network response exception=" + e1.toString());
                  }
                }
              }
            });
          }
        } else {
          // An error status also tries the disk cache before anything is reported.
          if (loadFromCache()) {
            return;
          }

          if (listener != null) {
            callback.handler.post(new Runnable() {
              @Override
              public void run() {
                // OkHttp answers an only-if-cached request it cannot satisfy with 504 and this
                // message. That case becomes NoCacheException, and every other status becomes
                // CustomRequestException carrying headers, code and message.
                if (response.code() == 504 && "Unsatisfiable Request (only-if-cached)".equals(
                    response.message())) {
                  if (listener != null) {
                    try {
                      listener.onError(new NoCacheException("Unexpected: No local cache"), self);
                    } catch (Exception e1) {
                      com.didiglobal.booster.instrument.c.logError("http_log_tag", "network response exception=" + e1.toString());
                    }
                  }
                } else {

                  if (listener != null) {
                    try {
                      listener.onError(new CustomRequestException(response.headers(), response.code(), response.message()),
                          self);
                    } catch (Exception e1) {
                      com.didiglobal.booster.instrument.c.logError("http_log_tag", "network response exception=" + e1.toString());
                    }
                  }
                }
              }
            });
          }
        }
      } catch (Exception e) {
        // Exceptions thrown while parsing a successful reply end up here and are reported through
        // onError.
        com.didiglobal.booster.instrument.c.logError("http_log_tag", "network response exception=" + e.getMessage());
        if (listener != null) {
          callback.handler.post(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                try {
                  listener.onError(e, self);
                } catch (Exception e1) {
                  com.didiglobal.booster.instrument.c.logError("http_log_tag", "network response exception=" + e1.toString());
                }
              }
            }
          });
        }
      }
    } finally {
      if (response != null) {
        response.body().close();
      }
    }
  }
}
