/*
 * Output buffer for decoded video frames that sends releases to its owner and makes the protected
 * getFlag check public through hasFlag.
 */
package com.google.android.exoplayer2.ext.ffmpegbase.video;

import com.google.android.exoplayer2.video.VideoDecoderOutputBuffer;

public class FFmpegOutputBuffer extends VideoDecoderOutputBuffer {

    public FFmpegOutputBuffer(Owner owner) {
        super(owner);
    }

    public boolean hasFlag(int extraFlag) {
        return getFlag(extraFlag);
    }
}
