/*
 * Lists the events a player view reports from touch gestures: taps and double taps, long presses,
 * swipes, pinch and zoom changes, free transforms, seek progress, and brightness and volume
 * changes. It also has a query that tells whether gestures are enabled at all.
 */
package com.galrifen.pl.ui.controller;

public interface PlayerViewCallback {

    void fastForward();

    void onDoubleTapCenter();

    void rewind();

    void onProgressChange(int why, long seekTo, long duration);

    void onTouchDown();

    void onSingleTap();

    void onExitZoom();

    void onPinchZoomEnd();

    void onZoomGestureEnd();

    void onSwipeStart();

    void onTouchUp(boolean isTurnVolumn, boolean isShown, boolean isClick);

    void onSwiping();

    void onVideoTransform(float x, float y, float rawX, float rawY, float distanceSlopX, float distanceSlopY);

    void onZoomChange(float distanceSlopX);

    boolean onLongPress();

    void onSeekEnd();

    void onBrightnessChange(int currentBrightness, int maxBrightness);

    void onVolumeChange(float guestureVolume);

    void onLongPressEnd();

    boolean isGestureEnabled();
}
