/*
 * Static counterparts of Player methods, each taking the Player as its first argument. None of
 * them reads or changes that Player. The void methods have empty bodies, and the queries return
 * fixed results: false, 0, 0L, null, or 1 for getSurfaceType. Callers must handle null from
 * getAttachments, getFormat, formatPosition, getCurrentTrackInfo and getMetadata.
 */
package com.galrifen.bpl;

import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;

public final class PlayerStateHelper {

    public static void setHardwareDecode(Player state, boolean enabled) {

    }

    public static boolean isTrackSelected(Player state, int index) {
        return false;
    }

    /**
     * Declared with a raw List, while Player.getAttachments returns List<MkvAttachment>.
     */
    public static List getAttachments(Player state) {
        return null;
    }

    public static TrackFormat getFormat(Player state) {
        return null;
    }

    public static String formatPosition(Player state, long position) {
        return null;
    }

    public static long getBitrate(Player state) {
        return 0L;
    }

    public static int getCurrentIndex(Player state) {
        return 0;
    }

    public static MediaGroup getCurrentTrackInfo(Player state) {
        return null;
    }

    public static TrackFormat getMetadata(Player state) {
        return null;
    }

    public static boolean isMuted(Player state) {
        return false;
    }

    /**
     * Returns 1 whatever the player's own getSurfaceType would report.
     */
    public static int getSurfaceType(Player state) {
        return 1;
    }

    public static void stopPlayback(Player state) {

    }

    public static boolean containsTrack(Player state, String track) {
        return false;
    }

    public static boolean hasSubtitle(Player state, String subtitle) {
        return false;
    }

    public static void attachEncryptIndex(Player state, EncryptIndex encryptIndex) {

    }

    public static void setPreviewMode(Player state, boolean previewMode) {

    }

    public static void setDataSource(Player state, String path) {

    }

    public static void resetPlayer(Player state) {

    }
}
