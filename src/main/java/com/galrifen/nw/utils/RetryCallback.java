/*
 * Wraps a ResponseCallback to retry failed requests. Successes pass straight to the delegate. Each
 * error below maxRetries re-executes the JsonCallback passed as errorTag instead of reporting it.
 * A null delegate drops every event, retries included.
 */
package com.galrifen.nw.utils;

import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback;
import com.galrifen.nw.publish.JsonCallback;

public class RetryCallback<T> implements ResponseCallback<T> {
  public int retryCount;
  public int maxRetries;
  public ResponseCallback<T> delegate;

  public RetryCallback(int maxRetries, ResponseCallback<T> callback) {
    this.maxRetries = maxRetries;
    this.delegate = callback;
  }

  @Override
  public void onSuccess(T object, Object extendValue, boolean isUsedCache) {
    if (null != delegate) {
      delegate.onSuccess(object, extendValue, isUsedCache);
    }
  }

  @Override
  public void onError(Exception e, Object errorTag) {
    if (null != delegate) {
      // With maxRetries 2, the first two errors re-execute and the third is forwarded; a tag that
      // is not a JsonCallback still uses up one retry before the error is forwarded.
      if (this.retryCount < this.maxRetries) {
        this.retryCount++;
        if (errorTag instanceof JsonCallback) {
          ((JsonCallback) errorTag).execute();
          return;
        }
      }

      delegate.onError(e, errorTag);
    }
  }
}
