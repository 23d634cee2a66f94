package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public final class Mp4SampleTable {
    public final int b;
    public final Track a_10;
    public final long[] c;
    public final int[] d;
    public final int e;
    public final long[] f;
    public final int[] g;
    public final long h;
    public long i;

    public Mp4SampleTable(Track track, long[] offsets, int[] sizes, int maximumSize, long[] timestampsUs, int[] flags, long durationUs) {
        Assertions.checkArgument(sizes.length == timestampsUs.length);
        Assertions.checkArgument(offsets.length == timestampsUs.length);
        Assertions.checkArgument(flags.length == timestampsUs.length);
        this.a_10 = track;
        this.c = offsets;
        this.d = sizes;
        this.e = maximumSize;
        this.f = timestampsUs;
        this.g = flags;
        this.h = durationUs;
        this.b = offsets.length;
        if (flags.length > 0) {
            flags[flags.length - 1] |= 0x20000000;
        }
    }

    public Mp4SampleTable(Track track, long[] offsets, int[] sizes, int maximumSize, long[] timestampsUs, int[] flags, long durationUs, int index) {
        Assertions.checkArgument(sizes.length == timestampsUs.length);
        Assertions.checkArgument(offsets.length == timestampsUs.length);
        Assertions.checkArgument(flags.length == timestampsUs.length);
        this.a_10 = track;
        this.c = offsets;
        this.d = sizes;
        this.e = maximumSize;
        this.f = timestampsUs;
        this.g = flags;
        this.h = durationUs;
        this.b = offsets.length;
        this.i = index;
        if (flags.length > 0) {
            flags[flags.length - 1] |= 0x20000000;
        }
    }

    /**
     * Returns the index of the closest sample at or before {@code timeUs} whose flags have bit 1 set,
     * or -1 if there is no such sample.
     */
    public int a(long timeUs) {
        int fffsIndex = Util.binarySearchFloor(f, timeUs, true, false);
        for (int i = fffsIndex; i >= 0; i--) {
            if ((g[i] & 1) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the closest sample at or after {@code timeUs} whose flags have bit 1 set,
     * or -1 if there is no such sample.
     */
    public int b(long timeUs) {
        int fffsIndex = Util.binarySearchCeil(f, timeUs, true, false);
        for (int i = fffsIndex; i < f.length; i++) {
            if ((g[i] & 1) != 0) {
                return i;
            }
        }
        return -1;
    }
}
