/*
 * Drives a platform MediaCodec video decoder that renders into the Surface of an attached
 * TextureView or SurfaceView. initCodec creates a codec by name and has configureCodec build a
 * MediaFormat from the format field and bind the view's Surface. It then starts the codec. release
 * stops and frees the codec and Surface and resets the buffer bookkeeping. format and view are
 * read but never set here, so both must be assigned before initCodec.
 */
package com.galrifen.bpl.preview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.util.MediaFormatUtil;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

@TargetApi(16)
public class MediaCodecDecoder implements FrameDecoder {
    public static final String TAG = "f";
    public MediaCodec codec;
    public View view;
    public Surface surface;
    public int timestampUpdateCount;
    public Handler handler;
    public boolean firstFrameRendered;
    public Format format;
    public ByteBuffer outputBuffer;
    /**
     * Cached only on API levels below 21: initCodec fills these after start and release clears
     * them.
     */
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;
    /**
     * -1 when no input buffer index is held.
     */
    public int inputIndex;
    public final DecoderInputBuffer inputBuffer;
    public long timestampUs;
    /**
     * -1 when no output buffer index is held.
     */
    public int outputIndex;
    public final MediaCodec.BufferInfo outputBufferInfo;
    public FrameSource frameSource;
    @Nullable
    public ArrayDeque<MediaCodecInfo> codecInfos;

    public MediaCodecDecoder(Handler handler) {
        this.handler = handler;
        this.inputBuffer = new DecoderInputBuffer(0);
        this.outputBufferInfo = new MediaCodec.BufferInfo();
    }

    @Override
    public void release() {
        handler = null;
        firstFrameRendered = false;
        resetInputBuffer();
        resetOutputBuffer();
        if (Util.SDK_INT < 21) {
            inputBuffers = null;
            outputBuffers = null;
        }

        // Nested finally blocks keep every step running when an earlier one throws. release
        // follows a failed stop, codec is nulled after a failed release, and the Surface is freed
        // in all cases. After that, the codec exception still propagates.
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    try {
                        codec.release();
                    } finally {
                        codec = null;
                    }
                }
            }
        } finally {
            if (surface != null) {
                // A failure here is only logged, unlike codec failures.
                try {
                    surface.release();
                } catch (Exception e) {
                    Log.e(TAG, "surface release error=" + e.toString());
                } finally {
                    surface = null;
                }
            }
        }

        timestampUpdateCount = 0;
    }

    public final void resetInputBuffer() {
        inputIndex = -1;
        inputBuffer.data = null;
    }

    public final void resetOutputBuffer() {
        outputIndex = -1;
        outputBuffer = null;
    }

    /**
     * format must be set before this call. If no Surface can be obtained, this returns without
     * configuring the codec, so the start() in initCodec fails and the codec is released there.
     */
    public final void configureCodec(MediaCodec codec) throws Exception {
        Format format = this.format;
        String mime = format.sampleMimeType;
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString("mime", mime);
        mediaFormat.setInteger("width", format.width);
        mediaFormat.setInteger("height", format.height);
        MediaFormatUtil.setCsdBuffers(mediaFormat, format.initializationData);
        float frameRate = format.frameRate;
        // -1 is ExoPlayer's Format.NO_VALUE, so the frame-rate key is only written when the stream
        // declares a rate.
        if (frameRate != -1.0f) {
            mediaFormat.setFloat("frame-rate", frameRate);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MediaFormatUtil.maybeSetInteger(mediaFormat, "rotation-degrees", format.rotationDegrees);
        }
        MediaFormatUtil.maybeSetColorInfo(mediaFormat, format.colorInfo);

        if (Util.SDK_INT >= 23) {
            // Priority 0 requests real-time decoding; the key is only read from API 23.
            mediaFormat.setInteger("priority", 0);
        }

        if ("NVIDIA".equals(Util.MANUFACTURER)) {
            mediaFormat.setInteger("no-post-process", 1);
            mediaFormat.setInteger("auto-frc", 0);
        }

        Log.e(TAG, "mediaFormat=" + mediaFormat.toString());
        // A TextureView's SurfaceTexture is wrapped in a new Surface, while a SurfaceView lends
        // its holder's Surface. Any other view, a null view or a null texture leaves the surface
        // field as it was.
        if (view instanceof TextureView) {
            SurfaceTexture surfaceTexture = ((TextureView) view).getSurfaceTexture();
            if (null != surfaceTexture)
                surface = new Surface(surfaceTexture);
        } else if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            if (null != holder)
                surface = holder.getSurface();
        }

        if (surface == null) {
            return;
        }

        codec.configure(mediaFormat, surface, null, 0);
    }

    public final void initCodec(MediaCodecInfo codecInfo) throws Exception {
        final String name = codecInfo.name;
        Log.e(TAG, "codecInfo.name=" + name);
        MediaCodec codec = null;
        // this.codec is only assigned after create, configure and start all succeed. On failure
        // the partly built codec is released, the cached arrays are cleared and the exception is
        // rethrown.
        try {
            codec = MediaCodec.createByCodecName(name);
            configureCodec(codec);
            codec.start();
            if (Util.SDK_INT < 21) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
        } catch (Exception e) {
            if (codec != null) {
                if (Util.SDK_INT < 21) {
                    inputBuffers = null;
                    outputBuffers = null;
                }
                codec.release();
            }
            throw e;
        }
        this.codec = codec;
    }
}
