/*
 * Animator listener that detaches one given child view from its parent ViewGroup as soon as the
 * animation ends.
 */
package com.galrifen.player.audiohost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class ViewRemoveListener extends AnimatorListenerAdapter {

    public final ViewGroup parent;

    public final View view;

    public ViewRemoveListener(ViewGroup viewGroup, View view) {
        this.parent = viewGroup;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // For a ValueAnimator, a cancel also ends in onAnimationEnd, so the view is removed in
        // that case too.
        this.parent.removeView(this.view);
    }
}
