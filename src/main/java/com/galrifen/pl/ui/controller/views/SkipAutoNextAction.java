/*
 * When invoked, reports a "play_next_preview" event with act "skip_auto" and the switch page, then
 * calls onSwitchClose. The effect matches SkipAutoAction and only the order of the keys differs.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.feature.base.publish.PublishHostLocator;

import kotlin.jvm.functions.Function0;

public final class SkipAutoNextAction
        implements Function0<kotlin.Unit> {

    public final PlayerControlView controlView;

    public SkipAutoNextAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke() {
        PublishHostLocator.getHostBuilder("play_next_preview").put("act", "skip_auto").put("page", controlView.switchPage()).report();
        controlView.onSwitchClose();
        return null;
    }
}
