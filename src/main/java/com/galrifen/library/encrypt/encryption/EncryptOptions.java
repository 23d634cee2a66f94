/*
 * Carries the settings for one encryption run. OptionsBuilder is a plain holder whose public
 * fields callers fill in. ResolvedOptions copies each of them into its own fields when constructed
 * and adds a bytesWritten counter. EncryptProcessor accepts only a ResolvedOptions, so builder
 * values must pass through it first.
 */
package com.galrifen.library.encrypt.encryption;

import android.content.Context;

public class EncryptOptions {

  public EncryptOptions() {
  }

  public static final class OptionsBuilder {
    public String basePath;
    public int encryptVersion;
    public long startOffset;
    public String videoPath;
    public Context appContext;
    public String videoMimeType;
    public String appVersion;
    public String appChannel;
    public String appName;
    public String videoSource;
    public String encryptPath;
    public String thumbPath;
  }

  public static class ResolvedOptions extends EncryptOptions {

    public String videoPath;
    public String basePath;
    public String thumbPath;
    /**
     * Not taken from the builder; the constructor always starts it at 0.
     */
    public long bytesWritten;
    public int encryptVersion;
    public long startOffset;
    public String videoMimeType;
    public String appVersion;
    public String appChannel;
    public String appName;
    public String videoSource;
    public String encryptPath;
    public Context appContext;

    /**
     * Copies the builder's values as they are at this moment, so later edits to the builder are
     * not seen here; a null builder throws NullPointerException on the first field read.
     */
    public ResolvedOptions(OptionsBuilder builder) {
      super();
      this.basePath = builder.basePath;
      this.startOffset = builder.startOffset;
      this.encryptPath = builder.encryptPath;
      this.videoPath = builder.videoPath;
      this.thumbPath = builder.thumbPath;
      this.appContext = builder.appContext;
      this.videoMimeType = builder.videoMimeType;
      this.appVersion = builder.appVersion;
      this.appChannel = builder.appChannel;
      this.appName = builder.appName;
      this.videoSource = builder.videoSource;
      this.encryptVersion = builder.encryptVersion;
      this.bytesWritten = 0;
    }
  }
}
