/*
 * Adapts a MediaPlayerCore to the PlayerControl interface so a video controller can query and
 * steer playback. Every method first checks that the core is present and otherwise does nothing or
 * returns a fixed fallback: 0 for position, duration and buffer, -1 for state, null for subtitle
 * and surface, false for the yes/no checks. Layout and scale go straight to the core. Surface size
 * and translation instead reach into a NativeMediaPlayer's main and sub containers and are skipped
 * for any other inner player.
 */
package com.galrifen.bpl.controller;

import android.view.View;
import android.view.ViewGroup;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.surface.VideoSurface;

public class DefaultPlayerControl implements PlayerControl {

    public VideoController controllerView;
    public ViewGroup container;
    public MediaPlayerCore mediaPlayer;

    public DefaultPlayerControl(MediaPlayerCore player) {
        this.mediaPlayer = player;
        // The controller view goes on top of the video view inside the core itself.
        this.container = player;
    }

    @Override
    public void setVideoLayout(int layout) {
        if (mediaPlayer != null) {
            mediaPlayer.setVideoLayout(layout);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Only a NativeMediaPlayer inner player is resized; for any other type the call does
        // nothing.
        if (mediaPlayer != null && mediaPlayer.player != null && mediaPlayer.player instanceof NativeMediaPlayer) {
            NativeMediaPlayer player = (NativeMediaPlayer) mediaPlayer.player;
            // Main and sub containers receive the same size, and a container that is absent is
            // skipped.
            if (player.mMainContainer != null) {
                player.mMainContainer.setSurfaceSize(width, height);
            }
            if (player.mSubContainer != null) {
                player.mSubContainer.setSurfaceSize(width, height);
            }
        }
    }

    @Override
    public void setScale(float scale) {
        if (mediaPlayer != null) {
            mediaPlayer.setScale(scale);
        }
    }

    @Override
    public void setSurfaceTranslation(float x, float y) {
        // Translation moves the surface's own view inside each container, leaving the containers
        // in place; a missing surface or view skips that container.
        if (mediaPlayer != null && mediaPlayer.player != null && mediaPlayer.player instanceof NativeMediaPlayer) {
            NativeMediaPlayer player = (NativeMediaPlayer) mediaPlayer.player;
            if (player.mMainContainer != null) {
                View view = null;
                VideoSurface surface = player.mMainContainer.surface;
                if (surface != null) {
                   view = surface.getSurfaceView();
                }
                if (view != null) {
                    view.setTranslationX(x);
                    view.setTranslationY(y);
                }
            }
            if (player.mSubContainer != null) {
                View view = null;
                VideoSurface surface = player.mSubContainer.surface;
                if (surface != null) {
                    view = surface.getSurfaceView();
                }
                if (view != null) {
                    view.setTranslationX(x);
                    view.setTranslationY(y);
                }
            }
        }
    }


    @Override
    public boolean isPlayable() {
        // Playable only when the core reports surface support, not merely when the core exists.
        return mediaPlayer != null && mediaPlayer.isSurfaceSupported();
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
    }

    @Override
    public Subtitle getCC() {
        return mediaPlayer != null ? mediaPlayer.getCC() : null;
    }

    @Override
    public int getCurrState() {
        // -1 is returned when no core is attached.
        return mediaPlayer != null ? mediaPlayer.getCurrState() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public VideoSurface getSurfaceView() {
        return mediaPlayer != null ? mediaPlayer.getSurfaceView() : null;
    }

    @Override
    public boolean isInPlaybackState() {
        return mediaPlayer != null && mediaPlayer.isInPlaybackState();
    }
    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    @Override
    public boolean isSurfaceReady() {
        // Readiness is read from the inner player's prepared flag, so it is false while the core
        // has no inner player.
        return mediaPlayer != null && mediaPlayer.player != null && mediaPlayer.player.isPrepared();
    }

    @Override
    public boolean isBuffering() {
        // The core's state machine is marked started between buffering start and end.
        return mediaPlayer != null && mediaPlayer.playerState != null && mediaPlayer.playerState.started;
    }
}
