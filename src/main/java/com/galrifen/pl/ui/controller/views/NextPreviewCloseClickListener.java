/*
 * Close button of the banner. It builds a play_action event with act click_close and sets mode 5
 * on the builder, then sets the controller's bannerLayout to GONE.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;

public final class NextPreviewCloseClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public NextPreviewCloseClickListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("act", "click_close")
                .put("from", "video_play").setMode(5);
        controller.bannerLayout.setVisibility(View.GONE);
    }
}
