/*
 * Kotlin callback that flashes the controller's overlayView2 when a PlayerControlView is present.
 * It makes the view visible at alpha 0, starts a 300 ms fade to 1, and at the same time runs a 500
 * ms alpha pulse of 0, 0.6 and 0.
 */
package com.galrifen.pl.ui.mvp;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.galrifen.pl.ui.controller.views.HideOverlayAnimatorListener;
import com.galrifen.pl.ui.controller.views.PlayerControlView;

import kotlin.jvm.functions.Function0;

public final class ShowOverlayAction implements Function0 {
    public final PlayerPresenter presenter;



    @Override
    public final Object invoke() {
        // Both animations drive the same alpha property together. HideOverlayAnimatorListener
        // receives the control view so that it can act when the pulse ends, and nothing happens at
        // all when no controller view exists.
        PlayerViewRef playerviewref = presenter.getControllerViews(); if (playerviewref != null) { PlayerControlView playercontrolview = (PlayerControlView) playerviewref; playercontrolview.overlayView2.setVisibility(View.VISIBLE); playercontrolview.overlayView2.setAlpha(0.0f); playercontrolview.overlayView2.animate().setDuration(300L).alpha(1.0f).start(); ObjectAnimator objectanimator = ObjectAnimator.ofFloat(playercontrolview.overlayView2, View.ALPHA, new float[] { 0.0f, 0.6f, 0.0f }); objectanimator.setDuration(500L); objectanimator.setInterpolator(new FastOutSlowInInterpolator()); objectanimator.addListener(new HideOverlayAnimatorListener(playercontrolview)); objectanimator.start(); }

    return null;


    }
    public ShowOverlayAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
