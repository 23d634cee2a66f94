/*
 * Minimal playback control: a query for whether playback is running, plus pause and start.
 */
package com.galrifen.pl.ui.mvp;

public interface PlaybackController {

    boolean isPlaying();


    void pause();

    void start();
}
