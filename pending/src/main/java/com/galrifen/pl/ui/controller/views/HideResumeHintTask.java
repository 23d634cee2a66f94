package com.galrifen.pl.ui.controller.views;

import android.view.View;

/**
 * Posted by PlayerPresenter 4 s after the resume hint shows: hides the hint banner.
 */
public final class HideResumeHintTask implements Runnable {
    public final PlayerControlView controller;

    public HideResumeHintTask(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.bannerLayout != null) {
            controller.bannerLayout.setVisibility(View.GONE);
        }
    }
}
