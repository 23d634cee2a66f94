package com.galrifen.pl.ui.subtitle;

import com.galrifen.bpl.subtitle.Subtitle;

/**
 * SubtitleController forwards these to a wrapped provider and returns null, 0 or false when none is
 * set.
 */
public interface SubtitleProvider {
    Subtitle getCC();

    long getCurrPosition();

    long getDuration();

    boolean isInPlaybackState();

    void onDisplay(String lang, long duration, String text);
}
