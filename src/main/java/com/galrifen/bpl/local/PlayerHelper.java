/*
 * Static fallbacks that take a PlayerApi and never touch it. Every setter has an empty body. Each
 * getter returns a fixed value: null for the track list, media info and thumbnail path; 0 for
 * position and volume; false for looping; and 1 for repeat mode.
 */
package com.galrifen.bpl.local;

import android.view.SurfaceHolder;

import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.common.listener.OnStatusListener;

import java.util.List;

/**
 * Default method bodies for {@link PlayerApi}.
 */
public final class PlayerHelper {
    public static void setPlayerFlag(PlayerApi player, int i) {
    }

    public static void attachSurface(PlayerApi player, SurfaceHolder holder) {
    }

    public static void setOnPcmDataListener(PlayerApi player, OnStatusListener mPcmDataListener) {
    }

    public static List getTrackList(PlayerApi player) {
        // Returns null, not an empty list, so callers must null-check the result.
        return null;
    }

    public static TrackFormat getMediaInfo(PlayerApi player) {
        return null;
    }

    public static String getThumbnailPath(PlayerApi player, long currentPos) {
        return null;
    }

    public static long getPositionMs(PlayerApi player) {
        return 0;
    }

    public static int getVolumeLevel(PlayerApi player) {
        return 0;
    }

    public static TrackFormat getCurrentMediaInfo(PlayerApi player) {
        return null;
    }

    public static boolean isLooping(PlayerApi player) {
        return false;
    }

    public static int getRepeatMode(PlayerApi player) {
        // Returns 1, unlike the other numeric fallbacks, which return 0.
        return 1;
    }

    public static void setOnSubtitleListener(PlayerApi player, PlayerApi.OnSubtitleListener listener) {
    }

    public static void setOnBufferingListener(PlayerApi player, PlayerApi.OnBufferingListener onSeekListener) {
    }

    public static void setSurfaceSize(PlayerApi player, SurfaceHolder holder, int w, int h) {
    }

    public static void detachSurface(PlayerApi player, SurfaceHolder holder) {
    }
}
