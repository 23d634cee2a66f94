/*
 * Resume button on the banner. It builds a play_action event with act click_resume and mode 5,
 * calls seekInAbRepeat with the stored position and 2, then sets bannerLayout to GONE.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;

public final class ResumeClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    /**
     * Fixed at construction, so each resume point needs its own listener.
     */
    public final int position;

    public ResumeClickListener(PlayerControlView controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("act", "click_resume")
                .put("from", "video_play").setMode(5);
        controller.presenter.seekInAbRepeat(position, 2);
        controller.bannerLayout.setVisibility(View.GONE);
    }
}
