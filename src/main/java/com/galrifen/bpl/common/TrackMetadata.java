/*
 * Mutable per-track record of ids, timescales, type, sample-handling fields, duration and
 * edit-list arrays, with no defaults beyond Java's zero, false and null.
 */
package com.galrifen.bpl.common;

public class TrackMetadata {
    public int id;
    public int index;
    public long timescale;
    public int type;
    public int sampleTransformation;
    public int nalUnitFieldLength;
    public boolean hasBFrame;
    public long durationUs;
    public long movieTimescale;
    public long[] editListDurations;
    public long[] editListMediaTimes;

}
