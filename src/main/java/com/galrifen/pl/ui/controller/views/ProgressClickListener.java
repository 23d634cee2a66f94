/*
 * A click listener that calls the controller's replayCurrent with the progress bar given at
 * construction. The clicked view is not used.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

public final class ProgressClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public final CircleProgressBar progressBar;

    public ProgressClickListener(PlayerControlView controller, CircleProgressBar progressBar) {
        this.controller = controller;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View view) {
        controller.replayCurrent(progressBar);
    }
}
