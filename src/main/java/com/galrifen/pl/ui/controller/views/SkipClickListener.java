/*
 * Skip button of the next-video preview. It replays the current video when the queued next item is
 * the playing one; otherwise it reports a skip_click event and plays the next.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;

public final class SkipClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public final CircleProgressBar progressBar;

    public SkipClickListener(PlayerControlView controller, CircleProgressBar progressBar) {
        this.controller = controller;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View view) {
        // Compares references with ==, so an equal but distinct object takes the skip branch.
        if (controller.nextVideo == controller.presenter.getVideoInfo()) {
            controller.replayCurrent(progressBar);
        } else {
            PublishHostLocator.getHostBuilder("play_next_preview").put("page", controller.switchPage()).put("act", "skip_click").report();
            controller.playNext();
        }
    }
}
