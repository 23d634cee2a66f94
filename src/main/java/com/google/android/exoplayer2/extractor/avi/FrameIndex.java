/*
 * Plain holder of four index arrays and a boolean flag that starts as true.
 */
package com.google.android.exoplayer2.extractor.avi;

public class FrameIndex {

    public boolean e;

    public long[] a;
    public int[] c;
    public int[] d;
    public long[] b;

    public FrameIndex() {
        e = true;
    }
}
