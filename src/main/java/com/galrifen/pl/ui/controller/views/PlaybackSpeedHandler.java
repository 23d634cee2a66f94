/*
 * Applies a chosen speed in three steps: it sets the speed on the presenter, hides the controls,
 * then refreshes the speed label, so the label is updated after the presenter holds the new value.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function1;

public final class PlaybackSpeedHandler implements Function1<Float, kotlin.Unit> {
    public final PlayerControlView controller;

    public PlaybackSpeedHandler(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(Float obj) {
        controller.presenter.setPlaySpeed(obj.floatValue());
        controller.hide();
        controller.updateSpeedText();
        return null;
    }
}
