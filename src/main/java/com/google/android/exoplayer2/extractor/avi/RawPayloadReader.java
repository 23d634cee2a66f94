/*
 * Writes each payload to the track output unchanged, as one sample at the given time, and accepts
 * every payload without a check.
 */
package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * 原始媒体
 *
 */
public final class RawPayloadReader extends PayloadReader {


    public RawPayloadReader(TrackOutput trackOutput) {
        super(trackOutput);
    }

    @Override
    public boolean b(ParsableByteArray data) {
        return true;
    }

    @Override
    public void c(ParsableByteArray data, long timeUs, int sampleFlags) {
        // Only the bytes from the current position up to the limit are counted, and the caller's
        // sampleFlags are ignored.
        int bytesWritten = data.bytesLeft();
        a_10.sampleData(data, bytesWritten);
        // every sample is flagged as a key frame
        a_10.sampleMetadata(timeUs,
                1, bytesWritten, 0, null);
    }
}
