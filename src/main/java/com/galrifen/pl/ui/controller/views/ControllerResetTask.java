/*
 * Refreshes the controller's orientation button first. Then, unless recordingStarted is set, it
 * sets the player's video layout to -1 and reapplies zoom, in that order.
 */
package com.galrifen.pl.ui.controller.views;

public final class ControllerResetTask implements Runnable {
    public final PlayerControlView controller;

    public ControllerResetTask(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.updateOrientationButton();
        if (!controller.recordingStarted) {
            controller.player.setVideoLayout(-1);
            controller.applyZoom();
        }
    }
}
