/*
 * Holds publish-request settings in public fields; the constructor ignores its builder, so fields
 * keep their defaults, with maxRetries starting at -1.
 */
package com.galrifen.nw.publish.config;

import com.galrifen.feature.base.host.HostModule;

public class PublishRequest {

  public boolean enabled;
  public int maxRetries = -1;
  public HostModule host;
  public RequestCallback callback;
  public ErrorCallback errorCallback;
  public String tag;
  public String cacheKey;

  public RequestCallback getCallback() {
    return this.callback;
  }

  public PublishRequest(PublishRequestBuilder builder) {
  }
}
