/*
 * A Runnable that passes an empty string and 0L to the presenter's setSubtitle.
 */
package com.galrifen.pl.ui.controller.views;

public final class ResetPlaybackTask implements Runnable {
    public final PlayerControlView controller;

    public ResetPlaybackTask(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.presenter.setSubtitle("", 0L);
    }
}
