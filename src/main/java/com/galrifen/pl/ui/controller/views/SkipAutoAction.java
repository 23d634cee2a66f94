/*
 * When invoked, reports a "play_next_preview" event with act "skip_auto" and the control view's
 * switch page, then calls onSwitchClose on the control view.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.feature.base.publish.PublishHostLocator;

import kotlin.jvm.functions.Function0;

public final class SkipAutoAction
        implements Function0<kotlin.Unit> {

    public final PlayerControlView controlView;

    public SkipAutoAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke() {
        PublishHostLocator.getHostBuilder("play_next_preview").put("page", controlView.switchPage()).put("act", "skip_auto").report();
        controlView.onSwitchClose();
        return null;
    }
}
