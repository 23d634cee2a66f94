/*
 * Checked exception for FFmpeg decoder failures, built from a message alone or from a message plus
 * the underlying cause.
 */
package com.google.android.exoplayer2.ext.ffmpegbase;

import com.google.android.exoplayer2.decoder.DecoderException;

/**
 * Thrown when an FFmpeg decoder error occurs.
 */
 public final class FfmpegDecoderException extends DecoderException {

  public FfmpegDecoderException(String message) {
    super(message);
  }

  public FfmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }

}
