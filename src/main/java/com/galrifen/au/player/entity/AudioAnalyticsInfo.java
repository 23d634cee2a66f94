/*
 * Plain holder with public mutable fields for an id, a start time and a state code.
 */
package com.galrifen.au.player.entity;

public class AudioAnalyticsInfo {
    public long id;
    public long startTime;
    /**
     * 当前状态
     */
    public int state;
}
