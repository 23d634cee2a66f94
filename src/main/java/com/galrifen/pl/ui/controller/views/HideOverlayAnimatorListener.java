/*
 * Hides overlayView2 of the control view when the attached animation ends, so the overlay stays on
 * screen until the animation has fully played.
 */
package com.galrifen.pl.ui.controller.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideOverlayAnimatorListener extends AnimatorListenerAdapter {
    public final PlayerControlView controlView;

    public HideOverlayAnimatorListener(final PlayerControlView controlView) {
        super();
        this.controlView = controlView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        controlView.overlayView2.setVisibility(View.GONE);
    }
}
