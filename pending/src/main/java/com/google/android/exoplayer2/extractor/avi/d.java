package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.j;
import com.google.android.exoplayer2.extractor.p;
import com.google.android.exoplayer2.util.r;

import java.io.IOException;

public class d {

    public long j;

    public boolean l;
    public int e;
    public int g;
    public int k;
    public int c;
    public int f;
    public final r a;
    public r i;
    public final p b;
    public boolean h;
    public boolean d;

    public d() {
        l = true;
        a = new r(10);
        b = new p();
        d = true;
    }


    public final void a(j input, int ckLength, PayloadReader ES, long chunkTimeUs)
            throws IOException, InterruptedException {

        // Whole-chunk mode sends one payload stamped with chunkTimeUs and flag 1.
        if (l) {
            ES.a(c(input, ckLength), chunkTimeUs, 1);
        } else {

            while (ckLength > 0)
            {

                // k holds the bytes a frame ran past the previous chunk end; they are settled
                // before any new header search.
                if (k > 0) {
                    ((com.google.android.exoplayer2.extractor.e) input).k(k, false);
                    ckLength -= k;
                    k = 0;
                }

                // Once e is 384 the header search is skipped and every frame is taken as 384
                // bytes.
                if (e != 384) {
                    // reset the peek position
                    ((com.google.android.exoplayer2.extractor.e) input).f = 0;
                    boolean foundHeader = false;
                    while (true) {
                        foundHeader = b(input);
                        // The check looks at 4 bytes, so scanning stops once fewer than 4 are left
                        // in the chunk.
                        if (foundHeader || ckLength < 4) {
                            break;
                        }
                        ((com.google.android.exoplayer2.extractor.e) input).k(1, false);
                        ckLength--;
                    }
                    ((com.google.android.exoplayer2.extractor.e) input).f = 0;
                    if (foundHeader) {
                        e = b.c;
                    }
                    g = 2;
                }
                int read = e;
                // The frame is longer than the chunk remainder. For example, e=384 and
                // ckLength=100 leave k=284 for the next call.
                if (ckLength < read) {
                    ((com.google.android.exoplayer2.extractor.e) input).k(ckLength, false);
                    k = read - ckLength;
                    return;
                }

                r data = c(input, read);
                ES.a(data, j, 1);
                ckLength -= read;
                float newFramePts = 24000;
                // The step in microseconds is g*1e6/d, e.g. 1152*1e6/48000 = 24000; 24000 is also
                // used when either is zero.
                if (b.g != 0 && b.d != 0) {
                    newFramePts = (b.g * 1000000f) / b.d;
                }
                j = (long) (j + newFramePts);
            }
        }
    }

    public final boolean b(j input)
            throws IOException, InterruptedException {
        byte[] ch_headerScratch = a.a_10;
        ((com.google.android.exoplayer2.extractor.e) input).e(ch_headerScratch, 0, 4, false);
        a.D(0);
        return p.b(a.d(), b);
    }

    /**
     * Returns the shared buffer i, so the previous result is overwritten. Growth is at least 20%:
     * length 1000 and size 1100 give 1200.
     */
    public final r c(j input, int size) throws IOException, InterruptedException {
        if (size < 0) {
            throw new ParserException("Invalid chunk size: " + size);
        }
        if (size > i.a_10.length) {
            i.a_10 = new byte[Math.max(
                    (int) (i.a_10.length * 1.2), size)];
            i.c = 0;
            i.b = 0;
        } else {
            i.D(0);
        }
        i.C(size);

        byte[] bytesWritten = i.a_10;
        ((com.google.android.exoplayer2.extractor.e) input).h(bytesWritten, 0, size, false);
        return i;
    }
}
