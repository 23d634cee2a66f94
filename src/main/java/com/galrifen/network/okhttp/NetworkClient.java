/*
 * Pairs an OkHttpClient with a Handler on the main looper, so Runnables posted to it run on the UI
 * thread, and can remove entries from the client's HTTP cache by url.
 */
package com.galrifen.network.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class NetworkClient {
  public OkHttpClient client;
  public Handler handler = new Handler(Looper.getMainLooper());

  public NetworkClient(OkHttpClient client) {
    this.client = client;
  }

  /** Removes the cached responses whose url contains the request's url. */
  public synchronized void clearCache(BaseRequest request) {
    if (this.client.cache() == null) {
      return;
    }
    try {
      for (java.util.Iterator<String> it = this.client.cache().urls(); it.hasNext();) {
        String key = it.next();
        if (!TextUtils.isEmpty(key)) {
          if (key.contains(request.url)) {
            com.didiglobal.booster.instrument.c.logInfo("http_log_tag", "clear cache:" + key);
            it.remove();
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
