package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Base for readers that turn chunk payloads into samples written to a_10.
 */
public abstract class PayloadReader {

    public static final class UnsupportedFormatException extends ParserException {

        public UnsupportedFormatException(String message) {
            super(message);
        }
    }

    public final TrackOutput a_10;

    public PayloadReader(TrackOutput a_10) {
        this.a_10 = a_10;
    }

    /**
     * Consumes the payload of the associated elementary stream.
     *
     * @param data        Holds the data to consume.
     * @param timeUs      The timestamp associated with the data.
     * @param sampleFlags Flags that accompany the data.
     * @throws ParserException If the payload is malformed.
     */
    public final void a(ParsableByteArray data, long timeUs, int sampleFlags)
            throws ParserException {
        // A payload that b rejects is dropped and no sample is committed.
        if (b(data)) {
            c(data, timeUs, sampleFlags);
        }
    }

    /**
     * Returns whether the reader accepts a new payload.
     *
     * @param data Holds the data to consume.
     * @return Whether the reader accepts a new payload.
     * @throws ParserException If the check requires parsing the new data and it is malformed.
     */
    public abstract boolean b(ParsableByteArray data) throws ParserException;

    /**
     * Reached only through a, after b has accepted the same data.
     */
    public abstract void c(ParsableByteArray data, long timeUs, int sampleFlags) throws ParserException;
}
