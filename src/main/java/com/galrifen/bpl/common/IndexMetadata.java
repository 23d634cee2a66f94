/*
 * Holds a track's index as five arrays supplied together through the constructor (offsets, sizes,
 * flags, times and durations), plus padding, maximum sample size and two cost-time fields.
 */
package com.galrifen.bpl.common;

public class IndexMetadata {
    /**
     * Starts at Long.MIN_VALUE + 1 rather than 0, so an unset duration differs from a zero one.
     */
    public long trackDuration = -9223372036854775807L;
    public int endPadding;
    public int startPadding;
    public long[] offsetArray;
    public int[] sizeArray;
    public int[] flagArray;
    public long[] timeArray;
    public long[] durationArray;
    public int maximumSize;
    public long initExtractorCostTime;
    public long loadIndexCostTime;

    public IndexMetadata() {

    }

    /**
     * Stores the five array references as given, without copying them or checking that their
     * lengths agree; padding and the other scalars keep their defaults.
     */
    public IndexMetadata(long[] offsetArray, int[] sizeArray, int[] flagArray, long[] timeArray, long[] durationArray) {
        this.offsetArray = offsetArray;
        this.sizeArray = sizeArray;
        this.flagArray = flagArray;
        this.timeArray = timeArray;
        this.durationArray = durationArray;
    }

}
