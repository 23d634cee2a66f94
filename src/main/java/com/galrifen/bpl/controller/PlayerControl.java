/*
 * Contract a video controller uses to steer the video surface (layout, size, scale, translation)
 * and to read playback state, position, duration, buffering and subtitles; DefaultPlayerControl
 * implements it over a MediaPlayerCore.
 */
package com.galrifen.bpl.controller;

import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.surface.VideoSurface;

public interface PlayerControl {

    void setVideoLayout(int layout);

    void setSurfaceSize(int width, int height);

    void setScale(float scale);

    void setSurfaceTranslation(float x,  float y);

    boolean isPlayable();

    int getBufferPercentage();

    Subtitle getCC();

    int getCurrState();

    int getCurrentPosition();

    int getDuration();

    VideoSurface getSurfaceView();

    boolean isInPlaybackState();

    boolean isPlaying();

    boolean isSurfaceReady();

    boolean isBuffering();
}
