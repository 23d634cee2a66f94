/*
 * Contract for reading media groups, selecting tracks by type string, and reporting seekability,
 * pause state, selected index and track count.
 */
package com.galrifen.bpl.local;

import com.galrifen.bpl.data.MediaGroup;

/**
 * Interface for managing media track information
 */
public interface TrackInfo {

    MediaGroup getMediaInfo();

    boolean selectTrack(String type);

    MediaGroup getCurrentInfo();

    boolean isTrackAvailable(String type);

    boolean isSeekable();

    boolean isPaused();

    int getSelectedIndex();

    int getTrackCount();
}
