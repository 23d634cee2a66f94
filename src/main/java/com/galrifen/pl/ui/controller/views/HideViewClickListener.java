/*
 * Hides the control view's overlayView whenever the view this listener is set on is clicked.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

public final class HideViewClickListener
        implements View.OnClickListener {

    public final PlayerControlView controlView;

    public HideViewClickListener(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onClick(final View view) {
        controlView.overlayView.setVisibility(View.GONE);
    }
}
