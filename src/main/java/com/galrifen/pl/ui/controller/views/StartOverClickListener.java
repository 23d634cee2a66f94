/*
 * On click, builds a "click_startover" play action event, seeks to position 0 through the
 * presenter's seekInAbRepeat with type 2, as the other seeks in this package do, and hides the
 * banner layout.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;

public final class StartOverClickListener
        implements View.OnClickListener {

    public final PlayerControlView controlView;

    public StartOverClickListener(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onClick(final View view) {
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("act",
                "click_startover").put("from", "video_play").setMode(5);
        controlView.presenter.seekInAbRepeat(0, 2);
        controlView.bannerLayout.setVisibility(View.GONE);
    }
}
