package com.torrono.sdk.ui.view;

import android.view.View;

/** A click on the interactive ad's icon, told to its listener. */
public final class IconClickListener implements View.OnClickListener {
    public final InteractiveView view;

    public IconClickListener(InteractiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.adLoader.a();
    }
}
