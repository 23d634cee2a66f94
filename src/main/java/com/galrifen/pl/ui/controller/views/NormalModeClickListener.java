/*
 * A click listener that calls the presenter's exitAbRepeat with the tag normal. The clicked view
 * is not used.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

public final class NormalModeClickListener implements View.OnClickListener {
    public final PlayerControlView controller;

    public NormalModeClickListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        controller.presenter.exitAbRepeat("normal");
    }
}
