/*
 * Handles the back button of the next-video preview. It first reports a play_next_preview event
 * carrying the controller's switchPage() value and act back. Then it forwards the clicked view to
 * the controller's callback.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.bpl.controller.ControllerCallback;

public final class NextPreviewBackClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public NextPreviewBackClickListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        PublishHostLocator.getHostBuilder("play_next_preview").put("page", controller.switchPage()).put("act", "back").report();
        com.galrifen.pl.ui.controller.PlayerControllerCallback listener = controller.controlListener;
        // With no controlListener, the event is still reported but the click goes no further.
        if (listener != null) {
            listener.onControllerViewClick(view);
        }
    }
}
