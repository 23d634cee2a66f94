/*
 * Invalidates the splash star view on each animator update so it redraws every frame. The animated
 * value itself is not read here.
 */
package com.galrifen.player.ui.views;

import android.animation.ValueAnimator;

public final class SplashStarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SplashStarView view;

    public SplashStarUpdateListener(SplashStarView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.invalidate();
    }
}
