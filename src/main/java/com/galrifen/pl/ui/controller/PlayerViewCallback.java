package com.galrifen.pl.ui.controller;

/**
 * Gesture and playback events sent from the control view to whatever implements this interface.
 */
public interface PlayerViewCallback {

    void onPlayClicked();

    void onPlayToggle();

    void onPauseClick();

    void onPlaybackProgress(int why, long seekTo, long duration);

    void onPlayResume();

    void onTapScreen();

    void onDismiss();

    void onDelayedHide();

    void onHideControls();

    void onFadeOut();

    void onGestureChanged(boolean isTurnVolumn, boolean isShown, boolean isClick);

    void onHideLoading();

    /**
     * Gets both view-relative and raw coordinates, plus the distance moved past the touch slop on
     * each axis.
     */
    void onGestureSeek(float x, float y, float rawX, float rawY, float distanceSlopX, float distanceSlopY);

    void onScrollSeek(float distanceSlopX);

    boolean isDoubleSpeedActive();

    void onSpeedReset();

    void onBrightnessChanged(int currentBrightness, int maxBrightness);

    void onVolumeChanged(float guestureVolume);

    void stopDoubleSpeed();

    boolean isPlaying();
}
