/*
 * Hides the control view's toastText when the attached animation ends, so the text stays visible
 * through the whole animation.
 */
package com.galrifen.pl.ui.controller.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideZoomLabelAnimatorListener extends AnimatorListenerAdapter {
    public final PlayerControlView controlView;

    public HideZoomLabelAnimatorListener(final PlayerControlView controlView) {
        super();
        this.controlView = controlView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        controlView.toastText.setVisibility(View.GONE);
    }
}
