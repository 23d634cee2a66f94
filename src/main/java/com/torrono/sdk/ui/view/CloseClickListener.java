package com.torrono.sdk.ui.view;

import android.view.View;

/** Closes the interactive ad's icon and tells its listener. */
public final class CloseClickListener implements View.OnClickListener {
    public final InteractiveView view;

    public CloseClickListener(InteractiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.rootView.setVisibility(View.GONE);
        view.adLoader.d();
    }
}
