/*
 * Input buffer for the FFmpeg video decoder, built with DecoderInputBuffer's direct replacement
 * mode (2), so replacement data buffers are direct ByteBuffers.
 */
package com.google.android.exoplayer2.ext.ffmpegbase.video;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public final class FFmpegInputBuffer extends DecoderInputBuffer {
    public FFmpegInputBuffer() {
        super(2);
    }
}
