/*
 * Loads the native FFmpeg libraries at most once, maps MIME types and raw PCM encodings to FFmpeg
 * codec names, and asks native code whether a decoder for a name exists. supportsFormat() chains
 * these steps, loading first so the native query only runs once the libraries are in place.
 * FfmpegDecoder uses the same loading and mapping before creating its native context.
 */
package com.google.android.exoplayer2.ext.ffmpegbase;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.ext.ffmpegbase.util.DecoderArgs;
import com.google.android.exoplayer2.util.Log;
import com.galrifen.bpl.common.util.LogUtils;

import java.util.Arrays;

/**
 * Configures and queries the underlying native library.
 */
 public final class FfmpegLibrary {

  static {
    // Runs once when the class is first initialized, registering the module name with ExoPlayer's
    // library info.
    ExoPlayerLibraryInfo.registerModule("goog.exo.ffmpeg");
  }

  /**
   * values holds the library names; primary marks that loading was attempted and secondary that it
   * succeeded, both guarded by loadLibraries().
   */
  public static final DecoderArgs loader = new DecoderArgs("exo-ffmpegbase");

  /**
   * Returns whether the underlying library supports the specified MIME type.
   */
  public static boolean supportsFormat(String mimeType, int encoding) {
    // Each check returns false early: libraries not loaded, no codec name for the type, or a
    // native build without that decoder, which is also logged.
    if (!loadLibraries()) {
      return false;
    }
    String codecName = codecNameForMime(mimeType, encoding);
    if (codecName == null) {
      return false;
    }
    if (!ffmpegHasDecoder(codecName)) {
      Log.w("FfmpegLibrary", "No " + codecName
          + " decoder available. Check the FFmpeg build configuration.");
      return false;
    }
    return true;
  }

  /**
   * Loads the native libraries on the first call and returns whether they are available.
   */
  public static boolean loadLibraries() {
    boolean available;
    // Synchronizing on loader makes concurrent first calls load only once, with every caller
    // waiting for the outcome.
    synchronized (loader) {
      if (!loader.primary) {
        // The attempt flag is set before loading, so a failed load is never retried and later
        // calls just return the stored result.
        loader.primary = true;
        try {
          for (String library : loader.values) {
            System.loadLibrary(library);
          }
          // Reached only when every library in values loaded; if one fails, those loaded before it
          // stay loaded but the result is false.
          loader.secondary = true;
        } catch (UnsatisfiedLinkError e) {
          Log.w("LibraryLoader", "Failed to load " + Arrays.toString(loader.values) + " exception="
              + LogUtils.getStackTrace(e));
        }
      }
      available = loader.secondary;
    }
    return available;
  }

  @Nullable
  public static String codecNameForMime(String mimeType, int encoding) {
    // Only "audio/raw" looks at encoding; any unlisted MIME type returns null, which makes
    // supportsFormat() false and FfmpegDecoder's constructor throw.
    switch (mimeType) {
      case "audio/mpeg-L1":
      case "audio/mpeg-L2":
      case "audio/mpeg":
        return "mp3";
      case "audio/mp4a-latm":
        return "aac";
      case "audio/flac":
        return "flac";
      case "audio/ac3":
        return "ac3";
      case "audio/eac3-joc":
      case "audio/eac3":
        return "eac3";
      case "audio/true-hd":
        return "truehd";
      case "audio/vnd.dts":
      case "audio/vnd.dts.hd":
        return "dca";
      case "audio/vorbis":
        return "vorbis";
      case "audio/opus":
        return "opus";
      case "audio/3gpp":
        return "amrnb";
      case "audio/amr-wb":
        return "amrwb";
      case "audio/alac":
        return "alac";
      case "audio/g711-alaw":
        return "pcm_alaw";
      case "audio/g711-mlaw":
        return "pcm_mulaw";
      case "video/wvc1":
        return "vc1";
      case "video/vc1image":
        return "vc1image";
      case "video/3gpp":
        return "h263";
      case "video/avc":
        return "h264";
      case "video/hevc":
        return "hevc";
      case "video/mpeg":
        return "mpeg1video";
      case "video/mpeg2":
        return "mpeg2video";
      case "video/mp4v-es":
        return "mpeg4";
      case "video/flv":
        return "flv";
      case "video/mp43":
        return "msmpeg4";
      case "video/mp42":
        return "msmpeg4v2";
      case "video/mpng":
        return "png";
      case "video/mjpg":
        return "mjpeg";
      case "video/dvsd":
        return "dvvideo";
      case "video/iv50":
        return "indeo5";
      case "video/tscc":
        return "camtasia";
      case "video/cvid":
        return "cinepak";
      case "video/msvc":
        return "msvideo1";
      case "video/mrle":
        return "msrle";
      case "video/mss2":
        return "mss2";
      case "video/cuvc":
        return "hq_hqa";
      case "video/mts2":
        return "mts2";
      case "video/x-vnd.on2.vp8":
        return "vp8";
      case "video/x-vnd.on2.vp9":
        return "vp9";

      case "video/wmv1":
        return "wmv1";
      case "video/wmv2":
        return "wmv2";
      case "video/wmv3":
        return "wmv3";
      case "audio/wmapro":
        return "wmapro";
      case "audio/wmav1":
        return "wmav1";
      case "audio/wmav2":
        return "wmav2";
      case "audio/wmalossless":
        return "wmalossless";
      case "audio/wmavoice":
        return "wmavoice";
      case "audio/raw":
        // Raw encodings match by exact integer value, and any value not listed gives null.
        if (encoding == 268435456) {
          return "pcm_mulaw";
        } else if (encoding == 536870912) {
          return "pcm_alaw";
        } else if (encoding == 286326787) {
          return "pcm_u8";
        } else if (encoding == 2) {
          return "pcm_s16le";
        } else if (encoding == 286326786) {
          return "pcm_s16be";
        }
        return null;
      case "audio/adpcm-ima-wav":
        return "adpcm_ima_wav";
      case "audio/adpcm_ms":
        return "adpcm_ms";
      case "audio/true_speech":
        return "truespeech";
      case "audio/pcm_s16le":
        return "pcm_s16le";

      default:
        return null;
    }
  }

  public static native String ffmpegGetVersion();
  public static native boolean ffmpegHasDecoder(String codecName);
}
