/*
 * Callbacks a player UI receives: a back event with a boolean flag, cast back, entering float,
 * buffering start and end, completion, error, pause, start and switch.
 */
package com.galrifen.pl.ui.interfaces;

public interface PlayerUiListener {
    void onBackEvent(boolean back);

    void onCastBackEvent();

    void onEnterFloat();

    void onMediaInfoBufferingEnd();

    void onMediaInfoBufferingStart();

    void onPlayerComplete();

    void onPlayerError();

    void onPlayerPause();

    void onPlayerStart();

    void onPlayerSwitch();
}
