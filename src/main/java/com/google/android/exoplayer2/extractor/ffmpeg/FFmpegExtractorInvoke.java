package com.google.android.exoplayer2.extractor.ffmpeg;

import android.content.Context;

import com.galrifen.bpl.common.FFmpegExtractorCheckpoint;
import com.galrifen.bpl.common.IndexMetadata;
import com.google.android.exoplayer2.ext.ffmpegbase.FfmpegLibrary;

/**
 * The FFmpeg demuxer that reads a file's sample index. Its native side comes with the ffmpeg
 * plug-in; without it, opening fails with an {@link FFmpegException}.
 */
public class FFmpegExtractorInvoke {

    /** A native error; the message is the error code. */
    public static class FFmpegException extends RuntimeException {
        public FFmpegException(long code) {
            super(String.valueOf(code));
        }
    }

    public final Context context;
    private long handle;
    /** The class and the object the player's reflective queries (loadFormat, loadTrack, ...) run on. */
    public final Class<?> c_3 = FFmpegExtractorInvoke.class;
    public final Object d = this;

    public FFmpegExtractorInvoke(Context context) {
        this.context = context;
    }

    /** Opens path; the lengths and flag describe an encrypted source, all 0 for a plain one. */
    public void b(String path, int encryptVideoLen, long videoLen, int audioAddLen, long encryptFlag,
            FFmpegExtractorCheckpoint checkpoint) {
        if (!FfmpegLibrary.loadLibraries()) {
            throw new FFmpegException(-1);
        }
        long result = nativeOpen(path, encryptVideoLen, videoLen, audioAddLen, encryptFlag, checkpoint);
        if (result <= 0) {
            throw new FFmpegException(result);
        }
        handle = result;
    }

    /** The index of video track trackId. */
    public IndexMetadata c(int trackId, boolean reload) {
        return d(1, trackId, reload);
    }

    /** The index of track trackId of the given type (1 video, 2 audio, 3 text). */
    public IndexMetadata d(int type, int trackId, boolean reload) {
        if (handle == 0) {
            throw new FFmpegException(-1);
        }
        return nativeReadIndex(handle, type, trackId, reload);
    }

    /** The index of the audio track. */
    public IndexMetadata e() {
        return d(2, 0, false);
    }

    public void g() {
        if (handle != 0) {
            nativeClose(handle);
            handle = 0;
        }
    }

    public native String ffmpegGetDemuxName();

    public native String ffmpegGetMajorbrand();

    public native java.util.List<?> loadFormat();

    public native java.util.List<?> loadTrack();

    private native long nativeOpen(String path, int encryptVideoLen, long videoLen, int audioAddLen,
            long encryptFlag, FFmpegExtractorCheckpoint checkpoint);

    private native IndexMetadata nativeReadIndex(long handle, int type, int trackId, boolean reload);

    private native void nativeClose(long handle);
}
