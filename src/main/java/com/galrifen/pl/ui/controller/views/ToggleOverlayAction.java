/*
 * Decides the overlay from playback state. When paused, it clears topContainer, shows it and
 * returns true; when playing, it hides the container, keeping its children, and returns false.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ToggleOverlayAction implements Function0<Boolean> {
    public final PlayerControlView controller;

    public ToggleOverlayAction(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final Boolean invoke() {
        if (!controller.presenter.isPlaying()) {
            controller.topContainer.removeAllViews();
            controller.topContainer.setVisibility(View.VISIBLE);
            return Boolean.TRUE;
        }
        controller.topContainer.setVisibility(View.GONE);
        return Boolean.FALSE;
    }
}
