/*
 * Turns one container chunk into payloads for a PayloadReader. While l is true, as after
 * construction, the whole chunk becomes one payload at the chunk's time. Otherwise the chunk is
 * scanned for MPEG audio frame headers, and each complete frame is sent with timestamp j, which
 * then moves on by that frame's duration. The frame size e and the leftover count k carry over
 * between calls, so a frame that crosses a chunk boundary is settled in the next call. Every
 * payload is read into the shared buffer i.
 */
package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.MpegAudioUtil;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

public class MpegAudioChunkReader {

    public long j;

    public boolean l;
    public int e;
    public int g;
    public int k;
    public int c;
    public int f;
    public final ParsableByteArray a;
    public ParsableByteArray i;
    public final MpegAudioUtil.Header b;
    public boolean h;
    public boolean d;

    public MpegAudioChunkReader() {
        l = true;
        a = new ParsableByteArray(10);
        b = new MpegAudioUtil.Header();
        d = true;
    }


    public final void a(ExtractorInput input, int ckLength, PayloadReader ES, long chunkTimeUs)
            throws IOException {

        if (l) {
            ES.a(c(input, ckLength), chunkTimeUs, 1);
        } else {

            while (ckLength > 0)
            {

                // k counts the bytes of a frame that ran past the previous chunk; they are taken
                // off the chunk length first, so the header search starts at the next frame.
                if (k > 0) {
                    ((DefaultExtractorInput) input).k(k, false);
                    ckLength -= k;
                    k = 0;
                }

                // A frame size of 384 bypasses the header search and reuses that size.
                if (e != 384) {
                    // reset the peek position
                    ((DefaultExtractorInput) input).resetPeekPosition();
                    boolean foundHeader = false;
                    while (true) {
                        foundHeader = b(input);
                        // The search ends at a valid four-byte header or when fewer than four
                        // bytes remain; otherwise it moves one byte at a time.
                        if (foundHeader || ckLength < 4) {
                            break;
                        }
                        ((DefaultExtractorInput) input).k(1, false);
                        ckLength--;
                    }
                    ((DefaultExtractorInput) input).resetPeekPosition();
                    // Without a header, an earlier size in e is reused; only when there is none is
                    // the rest of the chunk abandoned.
                    if (foundHeader) {
                        e = b.frameSize;
                    } else if (e == 0) {
                        ((DefaultExtractorInput) input).k(ckLength, false);
                        return;
                    }
                    g = 2;
                }
                int read = e;
                // A frame longer than what remains of the chunk is not sent, and its missing part
                // goes into k for the next call.
                if (ckLength < read) {
                    ((DefaultExtractorInput) input).k(ckLength, false);
                    k = read - ckLength;
                    return;
                }

                ParsableByteArray data = c(input, read);
                ES.a(data, j, 1);
                ckLength -= read;
                // The default step is 24000 µs. For example, 1152 samples at 48000 Hz also give
                // 24000 µs, while 44100 Hz gives about 26122.4 µs, and the cast to long drops the
                // fraction.
                float newFramePts = 24000;
                if (b.samplesPerFrame != 0 && b.sampleRate != 0) {
                    newFramePts = (b.samplesPerFrame * 1000000f) / b.sampleRate;
                }
                j = (long) (j + newFramePts);
            }
        }
    }

    public final boolean b(ExtractorInput input)
            throws IOException {
        byte[] ch_headerScratch = a.getData();
        ((DefaultExtractorInput) input).peekFully(ch_headerScratch, 0, 4, false);
        // The scratch is rewound so readInt takes the four peeked bytes big-endian; a valid header
        // fills b's frameSize, samplesPerFrame and sampleRate.
        a.setPosition(0);
        return b.setForHeaderData(a.readInt());
    }

    public final ParsableByteArray c(ExtractorInput input, int size) throws IOException {
        if (size < 0) {
            throw new ParserException("Invalid chunk size: " + size);
        }
        // i must be set before this call. It grows to the larger of 1.2 times its length and the
        // request; for example, 1100 bytes asked of a 1000-byte buffer gives 1200.
        if (size > i.getData().length) {
            i.reset(new byte[Math.max(
                    (int) (i.getData().length * 1.2), size)], 0);
        } else {
            i.setPosition(0);
        }
        // The limit makes bytesLeft equal size, so the reader sees only this payload's bytes.
        i.setLimit(size);

        byte[] bytesWritten = i.getData();
        ((DefaultExtractorInput) input).h(bytesWritten, 0, size, false);
        return i;
    }
}
