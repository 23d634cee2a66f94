/*
 * Kotlin no-argument callback that resumes playback for a PlayerControlView: it disables the
 * view's close gesture, hides the publish panel got from the AppJoint service lookup, clears the
 * presenter's ad-showing flag and only then restarts the presenter.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.publish.PublishViewController;

import kotlin.jvm.functions.Function0;

public final class PlayerResumeAction implements Function0<kotlin.Unit> {
    public final PlayerControlView controller;

    public PlayerResumeAction(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override public final kotlin.Unit invoke() {
        PlayerControlView controller = this.controller;
        controller.gestureView.setCloseGesture(false);
        io.github.prototypez.appjoint.AppJoint.service(PublishViewController.class).hidePanel();
        PlayerPresenter playerPresenter = controller.presenter;
        playerPresenter.setAdShowing(false);
        playerPresenter.start();
        return null;
    }
}
