/*
 * Keeps static, process-wide request settings (common headers and params, cache directory, signing
 * secret and SSL listener) and signs parameter maps. sign copies the common params and then the
 * caller's into a TreeMap, so a caller's value replaces a common one with the same key and keys
 * are visited in sorted order. buildQueryString turns that map into a key=value& string or a JSON
 * object string, which is then hashed together with the secret.
 */
package com.galrifen.network.okhttp;

import android.text.TextUtils;

import com.galrifen.bs.AppGlobals;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestSigner {
  public static Map<String, String> commonHeaders;
  public static final Map<String, String> commonParams = new HashMap<>();
  public static String cacheDir;
  public static String signSecret = "YOUR_SIGN_SECRET";
  public static Listener listener;

  /**
   * A null or empty base leaves the url unchanged, and no separator is inserted between the two
   * parts.
   */
  public static String combinePath(String baseUrl, String url) {
    return (TextUtils.isEmpty(baseUrl) ? "" : baseUrl) + url;
  }

  /**
   * Merges the common params with the given ones and signs them. In json mode the result holds
   * only the json "data" and its "sign"; otherwise all params plus "sign".
   */
  public static Map<String, String> sign(Map<String, String> params, boolean json) {
    Map<String, String> temp = new TreeMap<>();
    temp.putAll(commonParams);
    temp.putAll(params);
    String key = "sign";
    String value;
    // Result is {data: json of all params, sign: c.md5Hex over that json plus signSecret}. Example:
    // {a=2, v=1} signs {"a":"2","v":"1"} + secret.
    if (json) {
      value = buildQueryString(temp, true);
      temp = new TreeMap<>();
      temp.put("sign",
          com.google.android.material.internal.c.md5Hex((value + signSecret).getBytes()));
      key = "data";
    } else {
      value =
          com.google.android.material.internal.c.md5Hex((buildQueryString(temp, false) + signSecret).getBytes());
    }
    temp.put(key, value);

    return temp;
  }

  /**
   * Pairs with a null key or value are skipped. Plain output drops the trailing &, so {a=1, b=2}
   * gives a=1&b=2 and an empty map gives an empty string.
   */
  public static String buildQueryString(Map<String, String> temp, boolean json) {
    StringBuilder queryBuilder = new StringBuilder();
    JSONObject object = new JSONObject();
    for (Iterator<Map.Entry<String, String>> iterator = temp.entrySet().iterator();
        iterator.hasNext(); ) {
      Map.Entry<String, String> entry = iterator.next();

      if (json) {
        try {
          if (entry.getKey() != null && entry.getValue() != null) {
            object.put(entry.getKey(), entry.getValue());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (entry.getKey() != null && entry.getValue() != null) {
        queryBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
      }
    }

    if (json) {
      queryBuilder.append(object.toString());
    } else {
      queryBuilder.setLength(Math.max(queryBuilder.length() - 1, 0));
    }

    return queryBuilder.toString();
  }

  /**
   * The path is looked up once and kept in cacheDir, so AppGlobals.context must be set before the
   * first call; a null directory leaves it null, and createClient then builds no OkHttp cache.
   */
  public static String getCacheDir() {
    if (TextUtils.isEmpty(cacheDir)) {
      File cacheDirFile = AppGlobals.context.getCacheDir();
      if (cacheDirFile != null) {
        cacheDir = cacheDirFile.getAbsolutePath();
      }
    }

    return cacheDir;
  }

  public static void setSecret(String secret) {
    signSecret = secret;
  }

  public static void setListener(Listener listener) {
    RequestSigner.listener = listener;
  }
}
