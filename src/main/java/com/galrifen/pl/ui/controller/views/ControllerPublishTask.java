/*
 * A Runnable that hands the controller's rateContainer to the PublishPanel via attachView. The
 * container is read when the task runs, not when it is built.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.publish.PublishPanel;

public final class ControllerPublishTask implements Runnable {
    public final PlayerControlView controller;

    public final PublishPanel publisher;

    public ControllerPublishTask(PlayerControlView controller, PublishPanel publisher) {
        this.controller = controller;
        this.publisher = publisher;
    }

    @Override
    public final void run() {
        publisher.attachView(controller.rateContainer);
    }
}
