/*
 * Hides the control view's placeholder image when the animation this listener is attached to ends,
 * so the image stays visible for the whole run.
 */
package com.galrifen.pl.ui.controller.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideAnimatorListener extends AnimatorListenerAdapter {

    public final PlayerControlView controlView;

    public HideAnimatorListener(final PlayerControlView controlView) {
        super();
        this.controlView = controlView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        controlView.placeholderImage.setVisibility(View.GONE);
    }
}
