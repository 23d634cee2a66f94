/*
 * Extracts video frames as Bitmaps through one of two backends. One is an FFmpeg retriever built
 * by reflection. The other is Android's MediaMetadataRetriever reading the file through an
 * EncryptedMediaDataSource. setDataSource or prepare must succeed first to create a backend.
 * getFrame then reads from whichever backend exists, and release frees the file handle, the
 * retrievers and the buffer. Setup and extraction failures reach the caller as
 * IllegalArgumentException wrapping the original cause.
 */
package com.galrifen.bpl.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.google.android.material.internal.c;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.EncryptedMediaDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;

public class VideoFrameRetriever {
    /**
     * Non-null only after a successful prepare on the system path; when it is set, getFrame uses
     * it in preference to the FFmpeg retriever.
     */
    public MediaMetadataRetriever retriever;
    public ByteArrayOutputStream dataBuffer;
    /**
     * Backs the EncryptedMediaDataSource, so it must stay open while the retriever reads; it is
     * closed only on a rejected source or in release.
     */
    public RandomAccessFile dataFile;
    /**
     * Set by createFfmpegRetriever and used by getFrame only when retriever is null.
     */
    public com.google.android.exoplayer2.ext.a ffmpegRetriever;
    public String videoPath;
    public EncryptIndex encryptIndex;

    /**
     * A null or empty path is rejected before any field is written, so videoPath and encryptIndex
     * keep their earlier values on that failure.
     */
    public void setDataSource(String path, Context context) throws IllegalArgumentException {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("video path is empty!");
        }
        videoPath = path;
        // The index from b.getEncryptIndex is stored as is and passed to prepare.
        encryptIndex = b.getEncryptIndex(videoPath, context);
        prepare(context, videoPath, encryptIndex);
    }

    /**
     * Every failure is rethrown as a new IllegalArgumentException, including the one thrown below
     * for unsupported paths, so getCause returns the original exception.
     */
    public void prepare(Context context, String path, EncryptIndex index) throws IllegalArgumentException {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("video path is empty!");
        }
        try {
            // The FFmpeg retriever is used whenever c.isClassPresent returns true for this class name. In that
            // case the system path below is never tried.
            if (c.isClassPresent("com.google.android.exoplayer2.ext.ffmpeg.metadata.FFmpegMetadataRetriever")) {
                createFfmpegRetriever(context, path, index);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !path.startsWith("http")
                    && !path.startsWith("content")) {
                // Reached only on API 23 (M) or later, where setDataSource(MediaDataSource)
                // exists, and only for paths not starting with "http" or "content"; such paths are
                // opened as plain files.
                dataFile = new RandomAccessFile(path, "r");
                EncryptedMediaDataSource dataSource = new EncryptedMediaDataSource(index, dataFile);
                // An existing retriever is reused rather than replaced.
                if (retriever == null) {
                    retriever = new MediaMetadataRetriever();
                }
                try {
                    retriever.setDataSource(dataSource);
                } catch (Exception e) {
                    // A rejected data source leaves retriever null, closes the file and is
                    // reported to the caller.
                    releaseMediaRetriever();
                    try {
                        // A close error here is ignored so that the original setDataSource
                        // exception is the one rethrown.
                        dataFile.close();
                    } catch (IOException ignored) {
                    }
                    dataFile = null;
                    throw e;
                }
            } else {
                // Without the FFmpeg class, network and content paths and devices below API 23 all
                // end here.
                throw new IllegalArgumentException("System retriever unsupport!");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Builds the class by name through its Context constructor, so a missing class or constructor
     * surfaces as the listed reflection exceptions, and the instance must be castable to the
     * field's type.
     */
    public final void createFfmpegRetriever(Context context, String path, EncryptIndex index) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ffmpegRetriever = (com.google.android.exoplayer2.ext.a) Class.forName("com.google.android.exoplayer2.ext.ffmpeg.metadata.FFmpegMetadataRetriever")
                .getConstructor(Context.class).newInstance(context);
        if (null != index) {
            // Packs the low byte of encrypt version, type and key into bits 0–7, 8–15 and 16–23;
            // for example, version 1, type 2 and key 3 give 0x030201.
            long keyInfo = (index.getEncryptVersion() & 0x00ffL) | ((index.getType() & 0xFFL) << 8) | ((index.getKey() & 0xFFL) << 16);
            ffmpegRetriever.setDataSource(path, index.getEncryptVideoLen(), index.getVideoLen(),
                    index.getAudioAddLen(), keyInfo);
        } else {
            ffmpegRetriever.setDataSource(path);
        }
    }

    /**
     * Passing Integer.MIN_VALUE for outWidth or outHeight requests an unscaled frame.
     */
    public Bitmap getFrame(long timeUs, int outWidth, int outHeight, int videoRotation) throws IllegalArgumentException {
        if (null == retriever && null == ffmpegRetriever) {
            // This is thrown before the try block, so it reaches the caller as a
            // NullPointerException rather than a wrapped one.
            throw new NullPointerException("must call init() first");
        }
        // The value goes to the option argument of getFrameAtTime; on the system path 0–3 are
        // OPTION_PREVIOUS_SYNC, OPTION_NEXT_SYNC, OPTION_CLOSEST_SYNC and OPTION_CLOSEST, so an
        // input such as -1 or 4 becomes 2 (OPTION_CLOSEST_SYNC).
        if (videoRotation < 0
                || videoRotation > 3) {
            videoRotation = 2;
        }
        try {
            // The FFmpeg path gets a scaled request only when both sizes are set, and it receives
            // them as given, without the aspect fit that extractFrame applies.
            return retriever != null ? extractFrame(retriever, timeUs, outWidth, outHeight, videoRotation) :
                    (Integer.MIN_VALUE != outWidth && Integer.MIN_VALUE != outHeight) ?
                            ffmpegRetriever.getScaledFrameAtTime(timeUs, videoRotation, outWidth, outHeight)
                            : ffmpegRetriever.getFrameAtTime(timeUs, videoRotation);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each field is cleared only after its close succeeds, so a failed close leaves that field
     * set; repeated calls skip fields that are already null.
     */
    public void release() {
        if (dataFile != null) {
            try {
                dataFile.close();
                dataFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        releaseMediaRetriever();
        if (null != ffmpegRetriever) {
            try {
                ffmpegRetriever.destroy();
                ffmpegRetriever = null;
            } catch (Exception e) {
                MediaLog.error("VideoFrameRetriever", MediaLog.stackTraceToString(e));
            }
        }
        if (dataBuffer != null) {
            try {
                dataBuffer.close();
                dataBuffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void releaseMediaRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                MediaLog.error("VideoFrameRetriever", "releaseMediaRetriever error=" + e.toString());
            } finally {
                // Clearing in finally means retriever is null even when release throws, which
                // prepare relies on after a rejected source.
                retriever = null;
            }
        }
    }

    /**
     * A scaled frame is tried only on API 27 (O_MR1) and later with both sizes set; otherwise, or
     * when that attempt throws or returns null, a full-size getFrameAtTime is used.
     */
    public static Bitmap extractFrame(MediaMetadataRetriever retriever, long timeUs, int outWidth, int outHeight, int rotation) {
        Bitmap frame = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (outWidth != Integer.MIN_VALUE && outHeight != Integer.MIN_VALUE) {
                try {
                    // Missing metadata makes parseInt throw, and the catch below turns that into
                    // the full-size fallback.
                    int originalWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int originalHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int rotationValue = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    // Swapping makes the fit use the rotated orientation; for example, a 1920x1080
                    // video at 90 degrees is treated as 1080x1920.
                    if (rotationValue == 90 || rotationValue == 270) {
                        int temp = originalWidth;
                        originalWidth = originalHeight;
                        originalHeight = temp;
                    }
                    // Fits inside the box while keeping aspect; for example, 1080x1920 into
                    // 320x320 gives scale min(0.296, 0.167) = 0.167, which yields 180x320.
                    float scale = Math.min(outWidth / (float) originalWidth, outHeight / (float) originalHeight);
                    int scaledWidth = Math.round(originalWidth * scale);
                    int scaledHeight = Math.round(originalHeight * scale);
                    frame = retriever.getScaledFrameAtTime(timeUs, rotation, scaledWidth, scaledHeight);
                } catch (Throwable e) {
                    // Catching Throwable also covers Errors raised by the native decoder, and each
                    // one leads to the full-size fallback.
                    Log.e("VideoThumbnail", "Exception trying to decode frame on oreo+", e);
                }
            }
        }
        if (frame == null) {
            frame = retriever.getFrameAtTime(timeUs, rotation);
        }
        return frame;
    }
}
