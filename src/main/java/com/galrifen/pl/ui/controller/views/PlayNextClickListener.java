/*
 * On click, reports a "play_next_preview" event with the control view's switch page and act
 * "next", then calls onSwitchClose on the control view.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;

public final class PlayNextClickListener
        implements View.OnClickListener {

    public final PlayerControlView controlView;

    public PlayNextClickListener(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onClick(final View view) {
        PublishHostLocator.getHostBuilder("play_next_preview").put("page", controlView.switchPage()).put("act", "next").report();
        controlView.onSwitchClose();
    }
}
