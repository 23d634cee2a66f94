/*
 * Request that carries NetLogHelper's log upload through CachedRequest. parse returns null for
 * every response, so callbacks receive no parsed object, and the helper argument is not kept.
 */
package com.galrifen.nw.publish.config;

import androidx.annotation.NonNull;

import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.CachedRequest.RequestConfig;

import okhttp3.Response;

/**
 * 上传log包装类
 *
 */
public class LogUploadTask extends CachedRequest {
  public LogUploadTask(NetLogHelper helper, RequestConfig<Void> config) {
    super(config);
  }

  @Override
  public Object parse(Response response, @NonNull String bodyStr) throws Exception {
    return null;
  }

}
