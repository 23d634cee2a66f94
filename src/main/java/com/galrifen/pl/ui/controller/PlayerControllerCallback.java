/*
 * Joins the base controller callback and the gesture events of PlayerViewCallback with what the
 * player controls need from their host: clicks and touches on the controls, title and message
 * delivery, and queries for fullscreen, readiness, prepared-pause, keyboard and multi-window
 * state.
 */
package com.galrifen.pl.ui.controller;

import android.view.View;

import com.galrifen.bpl.controller.ControllerCallback;

public interface PlayerControllerCallback extends ControllerCallback, PlayerViewCallback {

    void onControllerViewClick(View view);

    void onBottomViewTouch();

    boolean isImeShown();

    void setTitle(String title);

    void onMessage(int event, int code);

    boolean isFullscreen();

    boolean isPlayerReady();

    boolean isPreparedPause();

    boolean isInMultiWindow();

    void onSettingsMessage();


}
