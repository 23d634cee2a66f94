/*
 * Static helpers keyed on a PlaybackHost that never consult it. The counts, byte totals, buffered
 * position and error code return 0; isNetworkAvailable returns true; hasCache, isOffline and
 * isSeekingBuffered return false; getAppContext returns null; and the void methods do nothing.
 */
package com.galrifen.bpl.common;

import android.content.Context;

public final class PlaybackHostHelper {

    public static int getAudioTrackCount(PlaybackHost holder) {
        return 0;
    }

    public static int getVideoTrackCount(PlaybackHost holder) {
        return 0;
    }

    public static long getTotalBytes(PlaybackHost holder) {
        return 0L;
    }

    public static long getBufferedPosition(PlaybackHost holder) {
        return 0L;
    }

    public static void setCacheDir(PlaybackHost holder, String path) {

    }

    /**
     * Returns null rather than the host's getContext, so callers must not dereference the result.
     */
    public static Context getAppContext(PlaybackHost holder) {
        return null;
    }

    public static void setBufferRange(PlaybackHost holder, int start, int end) {

    }

    public static boolean hasCache(PlaybackHost holder, String path) {
        return false;
    }

    /**
     * Returns true whatever the actual network state, so offline handling that depends on it is
     * never entered.
     */
    public static boolean isNetworkAvailable(PlaybackHost holder) {
        return true;
    }

    public static boolean isOffline(PlaybackHost holder) {
        return false;
    }

    public static void clearBuffer(PlaybackHost holder) {

    }

    public static void flushBuffer(PlaybackHost holder) {

    }

    public static void closeBuffer(PlaybackHost holder) {

    }

    public static int getErrorCode(PlaybackHost holder) {
        return 0;
    }

    public static boolean isSeekingBuffered(PlaybackHost holder) {
        return false;
    }
}
