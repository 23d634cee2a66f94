/*
 * Passes its request config to JsonCallback, and its parseResponse returns each response body
 * string as is, unparsed.
 */
package com.galrifen.pl.net;

import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.nw.publish.JsonCallback;

public class IdentityPublisher extends JsonCallback {

  public IdentityPublisher(CachedRequest.RequestConfig config) {
    super(config);
  }

  @Override
  public Object parseResponse(String data) {
    return data;
  }
}
