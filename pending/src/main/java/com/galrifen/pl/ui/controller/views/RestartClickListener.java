package com.galrifen.pl.ui.controller.views;

import android.view.View;

/**
 * The resume hint's action when the video restarts from the beginning: seeks to the start and
 * hides the banner, as ResumeClickListener does for a saved position.
 */
public final class RestartClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public RestartClickListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        controller.presenter.seekInAbRepeat(0, 2);
        controller.bannerLayout.setVisibility(View.GONE);
    }
}
