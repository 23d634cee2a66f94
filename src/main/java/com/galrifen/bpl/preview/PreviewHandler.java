/*
 * Decodes video frames at a requested timestamp and renders them to a view, all on a private
 * HandlerThread. Messages to workerHandler configure it: 3 sets the view, 4 the timestamp, 5 the
 * format and 6 the data source, while 1 starts the repeating decode pass (message 2), 7 stops it
 * and 8 releases everything. Each pass creates the MediaCodec on first use, renders ready output,
 * refills free input buffers, then reschedules itself. State is shared through the
 * MediaCodecDecoder's public fields, and exceptions reach resultHandler as message -1.
 */
package com.galrifen.bpl.preview;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.google.android.exoplayer2.util.TraceUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;

public class PreviewHandler implements Handler.Callback {
    /**
     * Receives the -1 error messages; release nulls it so later errors go unreported.
     */
    public Handler resultHandler;
    public Handler workerHandler;
    public HandlerThread workerThread;
    public boolean released;
    /**
     * Gates decoding and picks the reschedule period in decodeFrames.
     */
    public boolean playing;
    public FrameDecoder decoder;
    public FrameSource frameSource;
    /**
     * Passed to FrameExtractor as its fallback source for encrypted files.
     */
    public String dataSourcePath;
    /**
     * A non-null value makes message 6 open the source as encrypted.
     */
    public EncryptIndex encryptIndex;

    public PreviewHandler(Handler handler) {
        this.resultHandler = handler;
        this.workerThread = new HandlerThread("FFPreview:HandlerThread", -10);
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper(), this);
        // The message handlers and decodeFrames cast this field to MediaCodecDecoder.
        this.decoder = new MediaCodecDecoder(resultHandler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    playing = true;
                    // Dropping any pending pass first keeps a single decode loop scheduled rather
                    // than two interleaved ones.
                    workerHandler.removeMessages(2);
                    workerHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    decodeFrames();
                    break;
                case 3:
                    ((MediaCodecDecoder) decoder).view = (View) msg.obj;
                    break;
                case 4:
                    // Timestamp in microseconds; the next dequeued input buffer takes it as its
                    // seek target.
                    long timestampUs = (Long) msg.obj;
                    MediaCodecDecoder timedDecoder = (MediaCodecDecoder) decoder;
                    timedDecoder.timestampUs = timestampUs;
                    // The counter saturates at 100 updates.
                    if (timedDecoder.timestampUpdateCount < 100) {
                        timedDecoder.timestampUpdateCount++;
                    }
                    break;
                case 5:
                    // A null Format clears the decoder's format, which makes each later pass skip
                    // decoding.
                    Object obj = msg.obj;
                    ((MediaCodecDecoder) decoder).format = obj != null ? (Format) obj : null;
                    break;
                case 6:
                    String dataSource = (String) msg.obj;
                    // The new extractor is built before the old one is closed; encryption is
                    // decided by encryptIndex alone, and dataSourcePath is the encrypted fallback.
                    FrameExtractor extractor = new FrameExtractor(dataSource, encryptIndex != null, encryptIndex, dataSourcePath);
                    FrameExtractor previous = frameSource != null ? frameSource.extractor : null;
                    if (previous != null) {
                        if (previous.file != null) {
                            try {
                                previous.file.close();
                            } catch (IOException e) {
                                MediaLog.error("QT_FrameExtractor", "close error=" + e.toString());
                            }
                        }
                        if (previous.extractor != null) {
                            previous.extractor.release();
                        }
                    }
                    // A fresh FrameSource is handed to the decoder, whose input loop reads
                    // frameSource.extractor.
                    frameSource = new FrameSource();
                    frameSource.extractor = extractor;
                    ((MediaCodecDecoder) decoder).frameSource = frameSource;
                    break;
                case 7:
                    // Passes keep being scheduled after this, but without decoding and at the
                    // longer period.
                    playing = false;
                    if (decoder != null) {
                        ((MediaCodecDecoder) decoder).release();
                        break;
                    }
                    break;
                case 8:
                    release();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions from decodeFrames land here too, and they skip its rescheduling, so
            // passes stop until message 1 or 2 arrives.
            Handler handler = resultHandler;
            if (handler != null) {
                handler.obtainMessage(-1, e).sendToTarget();
            }
        }
        // Returning true stops the Handler from also calling its own handleMessage.
        return true;
    }

    public final void release() {
        // Cleared first so no error message is sent once release has begun.
        resultHandler = null;
        if (decoder != null) {
            ((MediaCodecDecoder) decoder).release();
        }
        if (frameSource != null) {
            FrameExtractor extractor = frameSource.extractor;
            if (extractor != null) {
                RandomAccessFile file = extractor.file;
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        MediaLog.error("QT_FrameExtractor", "close error=" + e.toString());
                    }
                }
                MediaExtractor mediaExtractor = extractor.extractor;
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
            }
        }
        // quit discards messages still queued, including a scheduled decode pass.
        workerThread.quit();
        released = true;
    }

    public final void decodeFrames() throws Exception {
        // Start time of the pass, so its own duration is subtracted from the next delay.
        long start = SystemClock.uptimeMillis();
        if (playing && decoder != null) {
            MediaCodecDecoder codecDecoder = (MediaCodecDecoder) decoder;
            // Without a format or view the pass only reschedules.
            if (codecDecoder.format != null && codecDecoder.view != null) {
                if (codecDecoder.codec == null) {
                    ArrayDeque<MediaCodecInfo> codecInfos = codecDecoder.codecInfos;
                    if (codecInfos == null || codecInfos.isEmpty()) {
                        // Only the first decoder found for the mime type is tried
                        List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(codecDecoder.format.sampleMimeType, false, false);
                        // The two false arguments ask for non-secure, non-tunneling decoders.
                        codecDecoder.codecInfos = new ArrayDeque<MediaCodecInfo>(decoderInfos.isEmpty()
                                ? Collections.<MediaCodecInfo>emptyList()
                                : Collections.singletonList(decoderInfos.get(0)));
                    }
                    // A format whose sampleMimeType has no decoder ends here and is reported as
                    // message -1.
                    if (codecDecoder.codecInfos.isEmpty()) {
                        throw new RuntimeException("No suitable decoder error!");
                    }
                    // Each failed initCodec removes the front entry and retries the next; when
                    // none remain, the last exception propagates to handleMessage.
                    while (true) {
                        MediaCodecInfo codecInfo = codecDecoder.codecInfos.peekFirst();
                        try {
                            codecDecoder.initCodec(codecInfo);
                        } catch (Exception e) {
                            codecDecoder.codecInfos.removeFirst();
                            if (codecDecoder.codecInfos.isEmpty()) {
                                throw e;
                            }
                            continue;
                        }
                        codecDecoder.resetInputBuffer();
                        codecDecoder.resetOutputBuffer();
                        break;
                    }
                }
                if (codecDecoder.codec == null) {
                    throw new RuntimeException("Codec is null error!");
                }

                // Render every decoded frame that is ready
                while (true) {
                    MediaCodec codec = codecDecoder.codec;
                    if (codec == null) {
                        break;
                    }
                    // A negative outputIndex means no output buffer is currently held.
                    if (codecDecoder.outputIndex < 0) {
                        // Timeout 0 makes this non-blocking, so the pass does not wait on the
                        // codec.
                        int outputIndex = codec.dequeueOutputBuffer(codecDecoder.outputBufferInfo, 0L);
                        if (outputIndex < 0) {
                            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                codecDecoder.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                                continue;
                            }
                            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                // From API 21 buffers are fetched per index with getOutputBuffer,
                                // so the array is only refreshed below that.
                                if (Util.SDK_INT < 21) {
                                    codecDecoder.outputBuffers = codecDecoder.codec.getOutputBuffers();
                                }
                                continue;
                            }
                            // Any other negative value, such as INFO_TRY_AGAIN_LATER, means no
                            // frame is ready yet.
                            break;
                        }
                        MediaCodec.BufferInfo bufferInfo = codecDecoder.outputBufferInfo;
                        // An empty buffer carrying end of stream is not rendered.
                        if (bufferInfo.size == 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                        codecDecoder.outputIndex = outputIndex;
                        ByteBuffer outputBuffer;
                        if (Util.SDK_INT >= 21) {
                            outputBuffer = codecDecoder.codec.getOutputBuffer(outputIndex);
                        } else {
                            outputBuffer = codecDecoder.outputBuffers[outputIndex];
                        }
                        codecDecoder.outputBuffer = outputBuffer;
                        // The casts bind the calls to Buffer.position and Buffer.limit rather than
                        // the ByteBuffer overrides of newer Java versions; offset 0 and size 4096
                        // give position 0 and limit 4096.
                        if (outputBuffer != null) {
                            ((Buffer) outputBuffer).position(codecDecoder.outputBufferInfo.offset);
                            ((Buffer) codecDecoder.outputBuffer).limit(codecDecoder.outputBufferInfo.offset + codecDecoder.outputBufferInfo.size);
                        }
                    }
                    if (Util.SDK_INT >= 21) {
                        MediaCodec renderCodec = codecDecoder.codec;
                        int renderIndex = codecDecoder.outputIndex;
                        TraceUtil.beginSection("releaseOutputBuffer");
                        // true renders the buffer to the codec's output surface instead of
                        // dropping it.
                        renderCodec.releaseOutputBuffer(renderIndex, true);
                        TraceUtil.endSection();
                    } else {
                        codecDecoder.codec.releaseOutputBuffer(codecDecoder.outputIndex, true);
                    }
                    if (!codecDecoder.firstFrameRendered) {
                        codecDecoder.firstFrameRendered = true;
                        Handler eventHandler = codecDecoder.handler;
                        if (eventHandler != null) {
                            // Message -2 goes out once, after the first rendered frame.
                            eventHandler.obtainMessage(-2).sendToTarget();
                        }
                        View view = codecDecoder.view;
                        if (view instanceof TextureView && codecDecoder.format != null) {
                            // Posted so the rotation runs on the view's thread.
                            view.post(new PreviewRotationTask(codecDecoder));
                        }
                    }
                    codecDecoder.resetOutputBuffer();
                    // Draining continues until a buffer flagged end of stream has been rendered or
                    // no buffer is ready.
                    if ((codecDecoder.outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        continue;
                    }
                    break;
                }

                // Feed samples at the requested time into the decoder
                while (true) {
                    long timestampUs = codecDecoder.timestampUs;
                    MediaCodec codec = codecDecoder.codec;
                    if (codec == null) {
                        break;
                    }
                    if (codecDecoder.inputIndex < 0) {
                        // Non-blocking; with no free input buffer, feeding stops for this pass.
                        int inputIndex = codec.dequeueInputBuffer(0L);
                        codecDecoder.inputIndex = inputIndex;
                        if (inputIndex < 0) {
                            break;
                        }
                        codecDecoder.inputBuffer.data = Util.SDK_INT >= 21 ? codecDecoder.codec.getInputBuffer(inputIndex)
                                : codecDecoder.inputBuffers[inputIndex];
                        DecoderInputBuffer freshBuffer = codecDecoder.inputBuffer;
                        // The fresh buffer is stamped with the current requested timestamp, which
                        // becomes its seek target below.
                        freshBuffer.timeUs = timestampUs;
                        freshBuffer.clear();
                    }
                    DecoderInputBuffer inputBuffer = codecDecoder.inputBuffer;
                    // Message 6 must have set frameSource before the first pass reaches this read.
                    FrameExtractor extractor = codecDecoder.frameSource.extractor;
                    int sampleSize;
                    if (extractor != null && inputBuffer != null && inputBuffer.data != null && extractor.file != null) {
                        MediaExtractor mediaExtractor = extractor.extractor;
                        if (mediaExtractor != null) {
                            try {
                                // Each buffer seeks afresh to its timestamp, and the timestamp
                                // cannot change during a pass, so every buffer filled in one pass
                                // gets the same sync sample nearest that time.
                                mediaExtractor.seekTo(inputBuffer.timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                sampleSize = extractor.extractor.readSampleData(inputBuffer.data, 0);
                                if (sampleSize > 0) {
                                    extractor.extractor.advance();
                                }
                            } catch (Exception e) {
                                MediaLog.error("QT_FrameExtractor", "seek error=" + e.toString());
                                sampleSize = 0;
                            }
                        } else {
                            sampleSize = 0;
                        }
                    } else {
                        // -3 marks a missing extractor, file or buffer; like 0 from a failed seek
                        // or a missing MediaExtractor, it queues an empty buffer and ends feeding.
                        sampleSize = -3;
                    }
                    if (sampleSize <= 0) {
                        codecDecoder.codec.queueInputBuffer(codecDecoder.inputIndex, 0, 0, 0L, 0);
                        codecDecoder.resetInputBuffer();
                        break;
                    }
                    if (!codecDecoder.inputBuffer.isEndOfStream()) {
                        codecDecoder.inputBuffer.flip();
                        // Samples are queued with presentation time 0 rather than their sample
                        // time.
                        codecDecoder.codec.queueInputBuffer(codecDecoder.inputIndex, 0, sampleSize, 0L, 0);
                        codecDecoder.resetInputBuffer();
                        continue;
                    }
                    codecDecoder.codec.queueInputBuffer(codecDecoder.inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    codecDecoder.resetInputBuffer();
                    break;
                }
            }
        }
        // Reschedule: every 10 ms while playing, every 2 s otherwise
        long cost = playing ? 10L : 2000L;
        // Removing pending passes leaves only the one scheduled below.
        workerHandler.removeMessages(2);
        // While playing, a pass taking 4 ms gives a 6 ms delay; one taking 15 ms gives -5, raised
        // to 1 ms.
        long delay = cost - (SystemClock.uptimeMillis() - start);
        if (delay <= 0) {
            delay = 1;
        }
        this.workerHandler.sendEmptyMessageDelayed(2, delay);
    }
}
