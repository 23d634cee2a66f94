/*
 * Wraps a native FFmpeg video decoder behind the base decoder's buffer interface. The constructor
 * loads the native libraries, maps the MIME type to an FFmpeg codec name, packs the format's
 * initialization data into one extra-data array and opens a native context whose handle every
 * later native call takes. Input goes in through sendPacket and decoded frames come out through
 * getFrame, each turning a native integer result into buffer flags or a returned exception.
 * resetDecoder flushes that context, and release closes it after the base class has released.
 */
package com.google.android.exoplayer2.ext.ffmpegbase.video;

import android.annotation.SuppressLint;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DecryptionException;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.ext.ffmpegbase.FfmpegLibrary;
import com.google.android.exoplayer2.util.Log;
import com.google.common.base.Ascii;
import com.google.android.exoplayer2.video.VideoDecoderOutputBuffer;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

@SuppressLint("WrongConstant")
public final class FFmpegVideoDecoder extends FFmpegBaseDecoder<FFmpegInputBuffer, FFmpegOutputBuffer, FFmpegDecodeException> {

    /**
     * Set once in the constructor from the MIME mapping; getName and getType append it.
     */
    public String codecName;
    /**
     * Only stored and returned here; volatile so a mode set on one thread is seen by readers on
     * another.
     */
    private volatile int outputMode;
    /**
     * Handle returned by ffmpegInit; the constructor throws on zero, so a built instance never
     * holds a zero handle.
     */
    private final long ffmpegDecContext;

    //native methods
    private native long ffmpegInit(String codecName, int width, int height, byte[] extraData, int threadCount, String pixelFormat, int tsccVersion);

    private native void ffmpegFlushBuffers(long ffDecContext);

    /**
     * Gets frameSize 0 and sendEos true for end-of-stream input; sendPacket interprets the int
     * result.
     */
    private native int ffmpegDecode(long ffDecContext, ByteBuffer ptrEncodeBuffer, int frameSize, long timeUs, boolean sendPacketOnly, boolean sendEos, boolean isKeyFrame);

    /**
     * Fills the given output buffer; getFrame interprets the int result.
     */
    private native int ffmpegGetFrame(long ffDecContext, FFmpegOutputBuffer ffOutputBuffer);

    private native int ffmpegGetErrorCode(long ffDecContext);

    private native int ffmpegClose(long ffDecContext);

    /**
     * Creates an FFmpeg-based video decoder.
     */
    public FFmpegVideoDecoder(Format format, int numInputBuffers, int numOutputBuffers, int initialInputBufferSize, ExoMediaCrypto exoMediaCrypto) throws FFmpegDecodeException {
        super(new FFmpegInputBuffer[numInputBuffers], new FFmpegOutputBuffer[numOutputBuffers]);

        // The libraries must be loaded before any native method, including ffmpegInit below, can
        // run.
        if (!FfmpegLibrary.loadLibraries()) {
            throw new FFmpegDecodeException("Failed to load decoder native libraries.");
        }
        // Any non-null crypto object is rejected, so only clear content is decoded.
        if (exoMediaCrypto != null) {
            throw new FFmpegDecodeException("FFmpeg decoder don't support secure decode.");
        }

        //parse mimetype
        String mimeType = format.sampleMimeType;
        Log.i("FFmpegBaseVideoDecoder", "mimeType=" + mimeType + "--format=" + format.toString());
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType is null");
        }

        // Throws NullPointerException when the library has no codec name for this MIME type and
        // PCM encoding.
        this.codecName = Objects.requireNonNull(FfmpegLibrary.codecNameForMime(format.sampleMimeType, format.pcmEncoding));

        String pixelFormat = null;
        // Only msrle gets a pixel format, the lower-cased format id; every other codec passes
        // null.
        if (codecName.equals("msrle")) {
            pixelFormat = Ascii.toLowerCase(format.id);
        }
        int tsccVersion = 0;
        int width = format.width;
        int height = format.height;
        Log.i("FFmpegBaseVideoDecoder", "width=" + width + "--height=" + height + "--codecName=" + codecName);

        // TSCC streams carry a big-endian 16-bit version in the first two bytes of the initialization data
        if ((format.initializationData != null) && (format.initializationData.size() > 0) && mimeType.equalsIgnoreCase("video/tscc")) {
            byte[] extraData_ = format.initializationData.get(0);
            // Bytes 0x01 0x02 give 0x0102, which is 258; the short cast turns values from 0x8000
            // upward negative.
            tsccVersion = (short)((extraData_[0] & 0xff) << 8 | (short)(extraData_[1] & 0xff));
        }
        byte[] extraData = getExtraData(mimeType, format.initializationData);
        // Thread count is the core count plus one, so eight cpuN entries give nine threads and a
        // failed count gives two.
        ffmpegDecContext = ffmpegInit(codecName, width, height, extraData, getCpuNumCores()+1, pixelFormat, tsccVersion);
        if (ffmpegDecContext == 0L) {
            throw new FFmpegDecodeException("Failed to initialize decoder");
        }
        setInitialInputBufferSize(initialInputBufferSize);
    }

    /**
     * Returns the number of cpu cores.
     */
    private static int getCpuNumCores()
    {
        try
        {
            // Counts the cpuN entries in the sysfs CPU directory; Pattern.matches needs the whole
            // name to match, so cpu0 and cpu12 count while cpufreq and cpuidle do not.
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter()
            {
                public boolean accept(File pathname)
                {
                    if (Pattern.matches("cpu[0-9]+", pathname.getName()))
                    {
                        return true;
                    }

                    return false;
                }

            });

            return files.length;
        }
        catch(Exception e)
        {
            // Any failure, including a null listing whose length lookup throws, falls back to one
            // core.
            return 1;
        }
    }

    /**
     * Returns FFmpeg-compatible codec-specific initialization data ("extra data"), or null if not required.
     */
    private static byte[] getExtraData(String mimeType, List<byte[]> initializationData) {
        // Several buffers are joined into one array: each is preceded by its length as two
        // big-endian bytes, and two zero bytes separate consecutive entries.
        if (initializationData.size() > 1) {
            int extraDataLen = 0;
            for (byte[] initBuf: initializationData) {
                if (extraDataLen != 0) {
                    extraDataLen += 2;
                }

                // Buffers of 3 and 5 bytes give 0+3+2 = 5, then 5+2+5+2 = 14, laid out as length
                // 3, the 3 bytes, two zeros, length 5, the 5 bytes.
                extraDataLen += initBuf.length + 2;
            }

            if (extraDataLen <= 0) {
                return null;
            }

            byte[] extraData = new byte[extraDataLen];
            int pos = 0;
            for (byte[] initBuf: initializationData) {
                if (pos != 0) {
                    extraData[pos] = 0;
                    extraData[pos + 1] = 0;
                    pos += 2;
                }

                extraData[pos + 0] = (byte)(initBuf.length >> 8);
                extraData[pos + 1] = (byte)(initBuf.length & 0xFF);
                System.arraycopy(initBuf, 0, extraData, pos+2, initBuf.length);
                pos += initBuf.length + 2;
            }

            return extraData;
        } else if (initializationData.size() == 1) {
            // A single buffer is copied unchanged with no length prefix; a null or empty one
            // yields null.
            byte[] initBuf = initializationData.get(0);
            if (initBuf == null || initBuf.length <= 0) {
                return null;
            }

            byte[] extraData = new byte[initBuf.length];
            System.arraycopy(initBuf, 0, extraData, 0, initBuf.length);

            return extraData;
        }

        // Reached when there is no initialization data, so no extra data is passed.
        return null;
    }

    @Override
    public int getDecoderMode() {
        return 18;
    }

    @Override
    public FFmpegInputBuffer createInputBuffer() {
        return new FFmpegInputBuffer();
    }

    @Override
    public FFmpegOutputBuffer createOutputBuffer() {
        // The owner sends a released buffer back through this decoder's releaseOutputBuffer, which
        // hands it to the base decoder.
        return new FFmpegOutputBuffer(new VideoDecoderOutputBuffer.Owner<VideoDecoderOutputBuffer>() {
            @Override
            public void releaseOutputBuffer(VideoDecoderOutputBuffer externalOutputBuffer) {
                FFmpegVideoDecoder.this.releaseOutputBuffer((FFmpegOutputBuffer) externalOutputBuffer);
            }
        });
    }

    /**
     * Attachments are accepted and ignored.
     */
    @Override
    public void setAttachments(List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> attachments) {

    }

    @Override
    public FFmpegDecodeException sendPacket(FFmpegInputBuffer inputBuffer) {
        boolean sendEos = inputBuffer.isEndOfStream();
        // Decode-only input is passed to the native side as sendPacketOnly.
        boolean sendPacketOnly = inputBuffer.isDecodeOnly();
        ByteBuffer inputData = inputBuffer.data;
        int inputSize = 0;
        // A buffer without data is skipped and reports no error.
        if (inputData == null) {
            return null;
        }
        // End-of-stream input keeps size 0, so only the EOS signal reaches the native decoder.
        if (!inputBuffer.isEndOfStream()) {
            inputSize = inputData.limit();
        }
        // native result codes: 0 success, 1 end of stream, 2 decode error, 3 buffer flag, 5 DRM error
        int ret = ffmpegDecode(ffmpegDecContext, inputData, inputSize, inputBuffer.timeUs, sendPacketOnly, sendEos, inputBuffer.isKeyFrame());
        if (ret == 1) {
            // Flag 4 is the end-of-stream buffer flag, set once the native decoder reports that it
            // has finished.
            inputBuffer.addFlag(4);
            Log.i("FFmpegBaseVideoDecoder", "EOF, decode completed...");
            return null;
        } else if (ret == 5) {
            // The native error code travels in a DecryptionException attached as the cause.
            DecryptionException drmExcept = new DecryptionException(ffmpegGetErrorCode(ffmpegDecContext), "Drm error!!");
            return new FFmpegDecodeException("Drm error!!", drmExcept);
        } else if (ret == 3) {
            inputBuffer.addFlag(8388608);
            return null;
        } else if (ret == 2) {
            return new FFmpegDecodeException("decode error, and error code: " + ffmpegGetErrorCode(ffmpegDecContext));
        } else if (ret != 0) {
            return new FFmpegDecodeException("failed to decode, error code: " + ffmpegGetErrorCode(ffmpegDecContext));
        }
        return null;
    }

    @Override
    public FFmpegDecodeException getFrame(FFmpegOutputBuffer outputBuffer) {
        // native result codes: 0 success, 1 end of stream, 3 buffer flag, 4 buffer initialization failure
        int ret = ffmpegGetFrame(ffmpegDecContext, outputBuffer);
        if (ret == 3) {
            outputBuffer.addFlag(8388608);
            return null;
        } else if (ret == 4) {
            return new FFmpegDecodeException("failed to initialize buffer");
        } else if (ret == 1) {
            Log.i("FFmpegBaseVideoDecoder", "EOF, getFrame completed...");
            // Marks the output buffer end-of-stream when the native side has no more frames.
            outputBuffer.addFlag(4);
            return null;
        } else if (ret != 0) {
            // Unlisted non-zero results are returned as exceptions, as in sendPacket.
            return new FFmpegDecodeException("failed to get frame, error code:" + ffmpegGetErrorCode(ffmpegDecContext));
        }
        return null;
    }

    @Override
    public void releaseOutputBuffer(FFmpegOutputBuffer out) {
        super.releaseOutputBuffer(out);
    }

    /**
     * Takes the broader buffer type and casts it, so a buffer of another subclass throws
     * ClassCastException.
     */
    public void releaseOutputBuffer(VideoDecoderOutputBuffer externalOutputBuffer) {
        super.releaseOutputBuffer((FFmpegOutputBuffer) externalOutputBuffer);
    }

    @Override
    public void resetDecoder() {
        // Flushes the native context, which stays open; only release closes it.
        ffmpegFlushBuffers(ffmpegDecContext);
    }

    @Override
    public void release() {
        super.release();
        // Runs after super.release(), so the native context closes only once the base class has
        // finished its own release.
        ffmpegClose(ffmpegDecContext);
    }

    @Override
    public String getName() {
        // If the libraries fail to load, the version part becomes the text null.
        return "libexoFFmpegBase"
                + (FfmpegLibrary.loadLibraries() ? FfmpegLibrary.ffmpegGetVersion() : null)
                + "-" + codecName;
    }

    @Override
    public String getType() {
        return "libffmpegbase/video/" + codecName;
    }

    public int getVideoOutputMode() {
        return outputMode;
    }

    public void setOutputMode(int mode) {
        this.outputMode = mode;
    }
}
