/*
 * Fixed fallbacks that ignore the TrackInfo passed in: no audio track is ever reported, and both
 * index getters return -1.
 */
package com.galrifen.bpl.local;

/**
 * Helper class for common track info operations
 */
public final class TrackInfoHelper {

    public static boolean hasAudioTrack(TrackInfo trackInfo) {
        return false;
    }

    public static int getAudioTrackIndex(TrackInfo trackInfo) {
        return -1;
    }

    public static int getVideoTrackIndex(TrackInfo trackInfo) {
        return -1;
    }
}
