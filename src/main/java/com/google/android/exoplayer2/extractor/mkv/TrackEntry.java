/*
 * Plain holder for a track's language, codec id and two byte buffers.
 */
package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.util.ParsableByteArray;

public class TrackEntry {
    public String language;
    public ParsableByteArray data;
    public String codecId;
    public ParsableByteArray header;
}
