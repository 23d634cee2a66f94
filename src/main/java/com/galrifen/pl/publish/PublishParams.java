/*
 * Holds play-start report arguments: callers fill the builder's public fields, and the values are
 * then copied into a PlayStartParams.
 */
package com.galrifen.pl.publish;

import java.util.HashMap;

public class PublishParams {

  public static class PlayStartParams extends PublishParams {

    public String type;
    public String from;
    public String referer;
    public long startTime;
    public long duration;
    public String url;
    public HashMap<String, String> extras;

    /**
     * Copies each field one to one; extras is the same HashMap object as the builder's, so later
     * changes through either one are seen by both.
     */
    public PlayStartParams(PlayStartParamsBuilder builder) {
      type = builder.type;
      from = builder.from;
      referer = builder.referer;
      startTime = builder.startTime;
      duration = builder.duration;
      url = builder.url;
      extras = builder.extras;
    }
  }

  public static final class PlayStartParamsBuilder {

    public String type;
    public String from;
    public String referer;
    public long startTime;
    public long duration;
    public String url;
    public HashMap<String, String> extras;

  }
}
