package com.google.android.exoplayer2.extractor.avi;

/**
 * Fork-only seek index of a container extractor: the sample times and their byte positions, index by index.
 * Both arrays start null; the extractor fills them once from the file's index.
 */
public class SampleIndex {
    public long[] positions;
    public long[] timesUs;
}
