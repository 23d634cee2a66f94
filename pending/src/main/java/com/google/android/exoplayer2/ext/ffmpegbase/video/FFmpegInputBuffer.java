package com.google.android.exoplayer2.ext.ffmpegbase.video;

import com.google.android.exoplayer2.decoder.f;

/**
 * Input buffer type queued by FFmpegVideoDecoder; instances come from createInputBuffer.
 */
public final class FFmpegInputBuffer extends f {
    public FFmpegInputBuffer() {
        super(2);
    }
}
