/*
 * Copies the first audio track of a media source into an MP4 file without decoding. detach scans
 * the extractor's tracks for a MIME type starting with audio/ and adds that format to a
 * MediaMuxer. It then copies compressed samples one by one, reporting progress through
 * ProgressCallback. It returns a DetachResult with code 1 on success, -2 when there is no audio
 * track and -3 on an exception. The finally block releases and nulls both muxer and extractor, so
 * extractor must be assigned before each call.
 */
package com.galrifen.pl.audio.detach;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.galrifen.bpl.utils.MediaLog;

import java.nio.ByteBuffer;

/**
 * MediaMuxer requires API 18, which this annotation declares.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioDetacher {
    /**
     * Logs go under the simple name of DetachProgressListener, not this class.
     */
    public static final String TAG = DetachProgressListener.class.getSimpleName();
    public String videoPath;
    public String resultPath;
    public ProgressCallback progressListener;
    public MediaMuxer muxer;
    public MediaExtractor extractor;
    public boolean stopped;
    public MediaFormat format;
    /**
     * usedTime in every DetachResult is the current time minus this value, in milliseconds.
     */
    public long startTime;

    public AudioDetacher(String videoPath, String resultPath, ProgressCallback callback) {
        this.videoPath = videoPath;
        this.resultPath = resultPath;
        this.progressListener = callback;
    }

    public final DetachResult detach() {
        try {
            int audioIndex = -1;
            boolean hasAudio = false;
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioIndex = i;
                    hasAudio = true;
                    break;
                }
            }
            if (hasAudio) {
                extractor.selectTrack(audioIndex);
                // The muxer is created only after an audio track is found, so no output file is
                // opened in the -2 case.
                muxer = new MediaMuxer(resultPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                format = extractor.getTrackFormat(audioIndex);
                // A format without a duration or max input size makes these lookups throw, which
                // ends in the -3 result.
                long durationUs = format.getLong(MediaFormat.KEY_DURATION);
                int audioTrack = muxer.addTrack(format);
                muxer.start();
                // The buffer is sized from the track's max input size so any single sample fits;
                // each sample is read into it at offset 0.
                ByteBuffer buffer = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int sampleCount = 0;
                while (true) {
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        break;
                    }
                    // Samples before the first sync sample are skipped so the output starts on a
                    // sync frame; once one is written, sampleCount is nonzero and every later
                    // sample is copied.
                    if (sampleCount == 0 && extractor.getSampleFlags() != MediaExtractor.SAMPLE_FLAG_SYNC) {
                        extractor.advance();
                        continue;
                    }
                    sampleCount++;
                    //直接写入混合器，不需要再用MediaCodec
                    bufferInfo.size = sampleSize;
                    // Flags and timestamp are read for the current sample before advance moves to
                    // the next one.
                    bufferInfo.flags = extractor.getSampleFlags();
                    bufferInfo.offset = 0;
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    if (progressListener != null) {
                        // Progress is a fraction when the duration is known: a sample at 2,500,000
                        // us of 10,000,000 us gives 0.25. With no positive duration, the raw
                        // microsecond time is passed.
                        float progress = bufferInfo.presentationTimeUs;
                        if (durationUs > 0) {
                            progress = progress * 1.0F / durationUs;
                        }
                        progressListener.onProgress(progress, durationUs);
                    }
                    muxer.writeSampleData(audioTrack, buffer, bufferInfo);
                    extractor.advance();
                }
                MediaLog.info(TAG, "Audio detach success! count=" + sampleCount);
                return new DetachResult(1, "Success! videoPath=" + videoPath + ",resultPath=" + resultPath,
                    System.currentTimeMillis() - startTime);
            } else {
                MediaLog.info(TAG, "Audio detach no audio track!");
                return new DetachResult(-2, "No audio track!", System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            MediaLog.info(TAG, "Audio detach fail width exception!");
            return new DetachResult(-3, MediaLog.stackTraceToString(e), System.currentTimeMillis() - startTime);
        } catch (NoClassDefFoundError r) {
            MediaLog.info(TAG, "Audio detach fail width exception!");
            return new DetachResult(-3, MediaLog.stackTraceToString(r), System.currentTimeMillis() - startTime);
        } finally {
            // Release failures are only printed, so one failure cannot block releasing the other.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                muxer = null;
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                extractor = null;
            }
        }
    }
}
