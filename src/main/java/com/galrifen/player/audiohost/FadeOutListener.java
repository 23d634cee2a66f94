/*
 * Animator listener that, once an animation ends, passes true to the owner's
 * isCanControllDownloadView callback, fades the container to fully transparent over 400 ms, and
 * pauses the presenter for the owner's tag when the PublishViewController panel reports showing.
 */
package com.galrifen.player.audiohost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.publish.PublishViewController;

import kotlin.jvm.functions.Function1;

public final class FadeOutListener extends AnimatorListenerAdapter {

    public final ViewGroup container;

    public final DownloadWhilePlayImpl owner;

    public FadeOutListener(ViewGroup viewGroup, DownloadWhilePlayImpl owner) {
        this.container = viewGroup;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        Function1 isCanControllDownloadView = this.owner.isCanControllDownloadView();

        // The owner may hold no callback; in that case the notify step is skipped and the fade
        // still runs.
        if (isCanControllDownloadView != null) {
            isCanControllDownloadView.invoke(true);
        }

        // Clearing the listener stops any listener set earlier on this view's shared animator from
        // firing again when this fade ends.
        this.container.animate().alpha(0.0F).setDuration(400L).setListener(null).start();
        if (com.didiglobal.booster.instrument.c.r0(PublishViewController.class).isPanelShowing()) {
            String mTag = this.owner.getMTag();

            // The presenter is marked as showing an ad before the pause; with no tag, both steps
            // are skipped.
            if (mTag != null) {
                PlayerPresenter presenter = PlayerPresenter.getPresenter(mTag);
                presenter.setAdShowing(true);
                presenter.pause();
            }

        }
    }
}
