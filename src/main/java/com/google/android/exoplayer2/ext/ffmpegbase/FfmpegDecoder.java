/*
 * Decodes compressed audio buffers to PCM through a native FFmpeg context that the constructor
 * creates, every native call receives, a reset replaces and release() frees. The constructor maps
 * the sample MIME type to a codec name through FfmpegLibrary and builds codec-specific extra data
 * from the format's initialization data. It fails with FfmpegDecoderException if the native
 * libraries or the context cannot be set up. Each decode() call feeds one input buffer into an
 * output buffer of outputBufferSize bytes and turns the native result into flags, an exception or
 * a byte count. On the first successful output it reads channel count and sample rate back from
 * native code. callBack() can change outputBufferSize for later calls, and decoded bytes also go
 * to an optional PCM listener.
 */
package com.google.android.exoplayer2.ext.ffmpegbase;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.a;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;
import com.google.android.exoplayer2.decoder.SimpleOutputBuffer;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.bpl.common.listener.OnStatusListener;
import com.google.android.exoplayer2.util.Assertions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

/**
 * FFmpeg audio decoder.
 */
 public final class FfmpegDecoder extends SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, FfmpegDecoderException> {

  // Default output buffer sizes for 16-bit and float output.
  private static final int OUTPUT_BUFFER_SIZE_16BIT = 65536;
  /**
   * Twice the 16-bit default, 131072 bytes, matching float samples being twice the width of 16-bit
   * ones.
   */
  private static final int OUTPUT_BUFFER_SIZE_32BIT = OUTPUT_BUFFER_SIZE_16BIT * 2;

  /**
   * FFmpeg codec name from FfmpegLibrary.codecNameForMime, never null once construction succeeds;
   * used by getName(), getType() and the ALAC sample-rate fallback in decode().
   */
  private final String codecName;
  /**
   * Stays null when the format has no initialization data or getExtraData() returns null; passed
   * to both native init and native reset so a reset context gets the same configuration.
   */
  @Nullable
  private byte[] extraData;
  private final int encoding;

  /**
   * Zero means there is no context: the constructor throws on zero, decode() returns an error on
   * zero after a reset, and release() sets it back to zero.
   */
  private long nativeContext; // Reassigned when the decoder is reset.
  /**
   * Set after the first decode that reaches format detection, so channel count and sample rate are
   * read from native code once; a reset does not clear it.
   */
  private boolean hasOutputFormat;
  /**
   * Volatile so values written in decode() are visible to getter calls on other threads; both read
   * 0 until the first successful decode, because the constructor's same-named locals shadow these
   * fields.
   */
  private volatile int channelCount;
  private volatile int sampleRate;
  /**
   * Capacity requested for each output buffer and passed to native decode; starts at 65536 or
   * 131072, and after construction only callBack() changes it.
   */
  private int outputBufferSize;
  private OnStatusListener onPcmDataListener;
  /**
   * Stays 0 unless the format carries exactly two initialization entries and the second has at
   * least four bytes.
   */
  private int blockAlign;

  /**
   * Creates an Ffmpeg decoder.
   *
   * @param numInputBuffers          The number of input buffers.
   * @param numOutputBuffers         The number of output buffers.
   * @param initialInputBufferSize   The initial size of each input buffer.
   * @param mediaFormat              The {@link Format} used to construct the decoder.
   * @param outputFloat              Whether to use float output.
   * @throws FfmpegDecoderException Thrown if an exception occurs when initializing the decoder.
   */
  public FfmpegDecoder(int numInputBuffers, int numOutputBuffers, int initialInputBufferSize,
                       Format mediaFormat, boolean outputFloat)
      throws FfmpegDecoderException {
    super(new DecoderInputBuffer[numInputBuffers], new SimpleOutputBuffer[numOutputBuffers]);
    // The native libraries must be loaded before any native method here can run, so a failed load
    // is reported as a decoder exception before native code is touched.
    if (!FfmpegLibrary.loadLibraries()) {
      throw new FfmpegDecoderException("Failed to load decoder native libraries.");
    }
    // A null MIME type, or one codecNameForMime cannot map, ends construction with a
    // NullPointerException rather than FfmpegDecoderException.
    Objects.requireNonNull(mediaFormat.sampleMimeType);
    codecName = FfmpegLibrary.codecNameForMime(mediaFormat.sampleMimeType, mediaFormat.pcmEncoding);
    Objects.requireNonNull(codecName);
    // Extra data is only built when initialization data is present, which also ensures
    // getExtraData() can read entry 0.
    if (mediaFormat.initializationData != null && mediaFormat.initializationData.size() > 0) {
      extraData = getExtraData(mediaFormat.sampleMimeType, mediaFormat.initializationData);
      if (mediaFormat.initializationData.size() == 2
          && mediaFormat.initializationData.get(1) != null
          && mediaFormat.initializationData.get(1).length >= 4) {
        blockAlign = a.readBigEndianInt(mediaFormat.initializationData.get(1));
      }
    }
    // 4 selects float output, 2 selects 16-bit PCM output.
    encoding = outputFloat ? 4 : 2;
    outputBufferSize = outputFloat ? OUTPUT_BUFFER_SIZE_32BIT : OUTPUT_BUFFER_SIZE_16BIT;
    // Locals shadow the fields; these values only go to native initialization, and the fields are
    // filled from the native context later in decode().
    int channelCount = mediaFormat.channelCount;
    int sampleRate = mediaFormat.sampleRate;
    // AMR streams are decoded as mono at a fixed sample rate.
    if ("audio/3gpp".equals(mediaFormat.sampleMimeType)) {
      channelCount = 1;
      sampleRate = 8000;
    } else if ("audio/amr-wb".equals(mediaFormat.sampleMimeType)) {
      channelCount = 1;
      sampleRate = 16000;
    }
    // The manufacturer argument is always null here; the format's maxInputSize is passed as the
    // last argument.
    nativeContext =
        ffmpegInitialize(codecName, extraData, outputFloat, sampleRate, channelCount, null, blockAlign, mediaFormat.maxInputSize);
    // A zero handle signals that native initialization failed; the message includes the whole
    // format.
    if (nativeContext == 0) {
      throw new FfmpegDecoderException("Initialization failed  ==  " + mediaFormat.toString());
    }

    setInitialInputBufferSize(initialInputBufferSize);
  }

  @Override
  public String getName() {
    // If the libraries cannot be loaded, the version part becomes the text "null", e.g.
    // "ffmpegBase-null-aac".
    return "ffmpegBase-" + (FfmpegLibrary.loadLibraries() ? FfmpegLibrary.ffmpegGetVersion() : null) + "-" + codecName;
  }

  public void setAttachments(List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> attachments) {

  }

  public String getType() {
    return "ffmpegbase/" + codecName;
  }

  public int getDecoderMode() {
    return 34;
  }

  public int getVideoOutputMode() {
    return -1;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public int getChannelCount() {
    return channelCount;
  }

  public int getEncoding() {
    return encoding;
  }

  @Override
  public DecoderInputBuffer createInputBuffer() {
    // Input data is held in direct ByteBuffers, and decode() passes that buffer itself to native
    // code.
    return new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
  }

  @Override
  public SimpleOutputBuffer createOutputBuffer() {
    // Releasing an output buffer hands it back to this decoder through releaseOutputBuffer.
    return new SimpleOutputBuffer(this::releaseOutputBuffer);
  }

  @Override
  public FfmpegDecoderException createUnexpectedDecodeException(Throwable error) {
    return new FfmpegDecoderException("Unexpected decode error", error);
  }

  /**
   * Sets outputBufferSize to the multiple of 64 KiB at or above size, for sizes above 64 KiB up to
   * 1600 KiB; sizes of 64 KiB or less, or above 1600 KiB, leave it unchanged. It can also shrink
   * the size. For example, 200000 lies between 196608 (192 KiB) and 262144 (256 KiB), so the
   * result is 262144, and 131072 maps to exactly 131072. The new size takes effect when decode()
   * next initializes an output buffer.
   */
  public void callBack(int size) {
    // Each level either matches its own 64 KiB band and assigns it, or descends to test the next
    // band up.
    if (size <= 64*1024 || size > 128*1024) {
      if (size > 128*1024 && size <= 192*1024) {
        outputBufferSize = 192*1024;
      } else if (size <= 192*1024 || size > 256*1024) {
        if (size > 256*1024 && size <= 320*1024) {
          outputBufferSize = 320*1024;
        } else if (size <= 320*1024 || size > 384*1024) {
          if (size > 384*1024 && size <= 448*1024) {
            outputBufferSize = 448*1024;
          } else if (size <= 448*1024 || size > 512*1024) {
            if (size > 512*1024 && size <= 576*1024) {
              outputBufferSize = 576*1024;
            } else if (size <= 576*1024 || size > 640*1024) {
              if (size > 640*1024 && size <= 704*1024) {
                outputBufferSize = 704*1024;
              } else if (size <= 704*1024 || size > 768*1024) {
                if (size > 768*1024 && size <= 832*1024) {
                  outputBufferSize = 832*1024;
                } else if (size <= 832*1024 || size > 896*1024) {
                  if (size > 896*1024 && size <= 960*1024) {
                    outputBufferSize = 960*1024;
                  } else if (size <= 960*1024 || size > 1024*1024) {
                    if (size > 1024*1024 && size <= 1088*1024) {
                      outputBufferSize = 1088*1024;
                    } else if (size <= 1088*1024 || size > 1152*1024) {
                      if (size > 1152*1024 && size <= 1216*1024) {
                        outputBufferSize = 1216*1024;
                      } else if (size <= 1216*1024 || size > 1280*1024) {
                        if (size > 1280*1024 && size <= 1344*1024) {
                          outputBufferSize = 1344*1024;
                        } else if (size <= 1344*1024 || size > 1408*1024) {
                          if (size > 1408*1024 && size <= 1472*1024) {
                            outputBufferSize = 1472*1024;
                          } else if (size <= 1472*1024 || size > 1536*1024) {
                            // Last band: anything above 1600 KiB falls through with no assignment.
                            if (size > 1536*1024 && size <= 1600*1024) {
                              outputBufferSize = 1600*1024;
                            }
                          } else {
                            outputBufferSize = 1536*1024;
                          }
                        } else {
                          outputBufferSize = 1408*1024;
                        }
                      } else {
                        outputBufferSize = 1280*1024;
                      }
                    } else {
                      outputBufferSize = 1152*1024;
                    }
                  } else {
                    outputBufferSize = 1024*1024;
                  }
                } else {
                  outputBufferSize = 896*1024;
                }
              } else {
                outputBufferSize = 768*1024;
              }
            } else {
              outputBufferSize = 640*1024;
            }
          } else {
            outputBufferSize = 512*1024;
          }
        } else {
          outputBufferSize = 384*1024;
        }
      } else {
        outputBufferSize = 256*1024;
      }
    } else {
      outputBufferSize = 128*1024;
    }
  }

  @SuppressLint("WrongConstant")
  @Override
  @Nullable
  public FfmpegDecoderException decode(DecoderInputBuffer inputBuffer, SimpleOutputBuffer outputBuffer, boolean reset) {
    // On reset, the context returned by ffmpegReset replaces the old handle and is reconfigured
    // with the same extra data; a zero handle fails this buffer instead of decoding it.
    if (reset) {
      nativeContext = ffmpegReset(nativeContext, extraData);
      if (nativeContext == 0) {
        return new FfmpegDecoderException("Error resetting (see logcat).");
      }
    }
    ByteBuffer inputData = inputBuffer.data;
    int inputSize = Util.SDK_INT;
    // Native decode receives the whole input buffer together with its limit as the byte count.
    int inPosition = inputData.limit();
    // Stamps the output with the input's timestamp and sizes it by the current outputBufferSize,
    // the same capacity passed to native decode.
    ByteBuffer outputData = outputBuffer.init(inputBuffer.timeUs, outputBufferSize);
    // Results 1, 2, 4 and negatives end the call below; any other value, including 3 after its
    // flag is set, is then used as the number of decoded bytes.
    int result = ffmpegDecode(nativeContext, inputData, inPosition, outputData, outputBufferSize);
    // Result 1 flags the buffer and returns without an exception, skipping format detection and
    // the listener.
    if (result == 1) {
      outputBuffer.setFlags(Integer.MIN_VALUE);
      return null;
    }
    if (result == 3) {
      outputBuffer.setFlags(8388608); // the fork's SimpleDecoder.BUFFER_FLAG_DECODE_AGAIN, as FFmpegVideoDecoder sets it
    } else if (result == 2) {
      outputBuffer.setFlags(Integer.MIN_VALUE);
      return new FfmpegDecoderException("obj");
    } else if (result == 4) {
      return new FfmpegDecoderException("error SWR_INIT");
    } else if (result < 0) {
      return new FfmpegDecoderException("Error code == " + result);
    }
    // Runs only on the first result that gets this far, so channel count and sample rate are read
    // from the native context once per decoder.
    if (!hasOutputFormat) {
      channelCount = ffmpegGetChannelCount(nativeContext);
      sampleRate = ffmpegGetSampleRate(nativeContext);
      // Only ALAC gets a fallback when native code reports rate 0; extraData then comes from
      // getAlacExtraData, so its last four bytes are the last four of the ALAC config.
      if (sampleRate == 0 && "alac".equals(codecName)) {
        // The sample rate is stored as a big-endian int in the last four bytes of the extra data.
        byte[] alacExtraData = Objects.requireNonNull(extraData);
        int position = alacExtraData.length - 4;
        Assertions.checkArgument(position >= 0 && position <= alacExtraData.length);
        // Example: trailing bytes 00 00 AC 44 give 0xAC44 = 44100.
        int value = (alacExtraData[position] & 0xFF) << 24
            | (alacExtraData[position + 1] & 0xFF) << 16
            | (alacExtraData[position + 2] & 0xFF) << 8
            | (alacExtraData[position + 3] & 0xFF);
        // A set top bit makes the int negative; that case is thrown as an IllegalStateException,
        // not returned as a decoder exception.
        if (value < 0) {
          throw new IllegalStateException("Top bit not zero: " + value);
        }
        sampleRate = value;
      }
      hasOutputFormat = true;
    }
    ((Buffer)outputData).position(0);
    ((Buffer)outputData).limit(result);
    // Position 0 and limit result above expose exactly the decoded bytes, and the listener
    // receives that same buffer plus the byte count.
    if (onPcmDataListener != null) {
      onPcmDataListener.onPcmData(outputData, result);
    }
    return null;
  }

  public void setOnPcmDataListener(OnStatusListener pcmDataListener) {
    // Null clears the listener, since decode() checks for null before each call.
    this.onPcmDataListener = pcmDataListener;
  }

  @Override
  public void release() {
    // The native context is freed only after the base decoder is released; zeroing the handle
    // afterwards means a later check against 0 finds no context.
    super.release();
    ffmpegRelease(nativeContext);
    nativeContext = 0;
  }

  /** Returns ffmpeg-compatible codec-specific initialization data ("extra data"), or null if not required. */
  @Nullable
  private static byte[] getExtraData(String mimeType, List<byte[]> initializationData) {
    // MIME types in the first group, and "audio/mp4a-latm", pass entry 0 through unchanged; Vorbis
    // and ALAC build their own layout; any other type returns null, so extraData stays null.
    switch (mimeType) {
      case "audio/mpeg-L2":
      case "audio/opus":
      case "audio/wmav2":
      case "audio/wmav1":
      case "audio/wmapro":
      case "audio/wmalossless":
      case "audio/wmavoice":
      case "audio/adpcm_ms":
      case "audio/adpcm-ima-wav":
      case "audio/pcm_s16le":
        return initializationData.get(0);
      case "audio/mp4a-latm":
        return initializationData.get(0);
      case "audio/vorbis":
        return getVorbisExtraData(initializationData);
      case "audio/alac":
        return getAlacExtraData(initializationData);
      default:
        // Other codecs do not require extra data.
        return null;
    }
  }

  /**
   * Builds a two-byte big-endian length of header0, then header0, two zero bytes, a two-byte
   * big-endian length of header1 and header1; it needs at least two entries. Headers of 30 and 100
   * bytes give a 136-byte array: 00 1E, header0 at 2..31, zeros at 32 and 33, 00 64 at 34 and 35,
   * and header1 from 36.
   */
  private static byte[] getVorbisExtraData(List<byte[]> initializationData) {
    byte[] header0 = initializationData.get(0);
    byte[] header1 = initializationData.get(1);
    byte[] extraData = new byte[header0.length + header1.length + 6];
    extraData[0] = (byte) (header0.length >> 8);
    extraData[1] = (byte) (header0.length & 0xFF);
    System.arraycopy(header0, 0, extraData, 2, header0.length);
    extraData[header0.length + 2] = 0;
    extraData[header0.length + 3] = 0;
    extraData[header0.length + 4] = (byte) (header1.length >> 8);
    extraData[header0.length + 5] = (byte) (header1.length & 0xFF);
    System.arraycopy(header1, 0, extraData, header0.length + 6, header1.length);
    return extraData;
  }

  /**
   * Prefixes the ALAC config with three big-endian ints (ByteBuffer.allocate defaults to
   * big-endian): the total size, the characters 'alac', then 0. A 24-byte config gives a 36-byte
   * array starting 00 00 00 24 61 6C 61 63 00 00 00 00, which fills the buffer exactly.
   */
  private static byte[] getAlacExtraData(List<byte[]> initializationData) {
    byte[] alacSpecificConfig = initializationData.get(0);
    int bufferSize = alacSpecificConfig.length + 12;
    ByteBuffer extraDataBuffer = ByteBuffer.allocate(bufferSize);
    extraDataBuffer.putInt(bufferSize);
    extraDataBuffer.putInt('a' << 24 | 'l' << 16 | 'a' << 8 | 'c');
    extraDataBuffer.putInt(0);
    extraDataBuffer.put(alacSpecificConfig, 0, alacSpecificConfig.length);
    return extraDataBuffer.array();
  }

  /**
   * Returns the native context handle, or 0 on failure; every other instance native method takes
   * that handle, and ffmpegRelease frees it.
   */
  private native long ffmpegInitialize(String codecName, @Nullable byte[] extraData, boolean outputFloat,
                                       int rawSampleRate, int rawChannelCount, String manufacturer, int blockAlign ,int initAlloc);
  /**
   * Returns the status code or the decoded byte count that decode() interprets.
   */
  private native int ffmpegDecode(long context, ByteBuffer inputData, int inputSize,
                                  ByteBuffer outputData, int outputSize);
  private native int ffmpegGetChannelCount(long context);
  private native int ffmpegGetSampleRate(long context);
  /**
   * Returns a replacement handle, or 0 on failure, which decode() stores in place of the old one.
   */
  private native long ffmpegReset(long context, @Nullable byte[] extraData);
  private native void ffmpegRelease(long context);
}
