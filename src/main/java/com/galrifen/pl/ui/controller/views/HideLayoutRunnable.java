/*
 * Hides the control view's banner layout with an animated transition. It does nothing when the
 * layout is null.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import android.widget.LinearLayout;

import androidx.transition.TransitionManager;

public final class HideLayoutRunnable
        implements Runnable {

    public final PlayerControlView controlView;

    public HideLayoutRunnable(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void run() {
        LinearLayout layout = controlView.bannerLayout;
        if (layout != null) {
            // The transition has to begin before the visibility change so that TransitionManager
            // records the change and animates it.
            TransitionManager.beginDelayedTransition(layout);
            controlView.bannerLayout.setVisibility(View.GONE);
        }
    }
}
