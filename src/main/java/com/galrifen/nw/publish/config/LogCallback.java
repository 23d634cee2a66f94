/*
 * Response callback for log uploads; both handlers only fetch the NetworkParams singleton and act
 * on nothing else, and the constructor keeps no reference to the helper.
 */
package com.galrifen.nw.publish.config;

import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback;

public class LogCallback implements ResponseCallback<Void> {
  public LogCallback(NetLogHelper helper) {
  }

  @Override
  public void onSuccess(Void object, Object extendValue, boolean isUsedCache) {
    NetworkParams.getInstance();
  }

  @Override
  public void onError(Exception e, Object errorTag) {
    NetworkParams.getInstance();
  }
}
