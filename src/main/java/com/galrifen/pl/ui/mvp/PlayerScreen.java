/*
 * Player UI contract that adds control hiding, the player view container and brightness to the
 * PlayerUiListener callbacks.
 */
package com.galrifen.pl.ui.mvp;

import android.widget.FrameLayout;

import com.galrifen.pl.ui.interfaces.PlayerUiListener;

public interface PlayerScreen extends PlayerUiListener {


    void hideControls();

    FrameLayout getPlayerViewContainer();
    void setBrightness(int value);
}
