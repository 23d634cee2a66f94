/*
 * A Runnable that opens the guide for the controller's presenter key over its root view, cast to
 * ViewGroup, with three zero arguments.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.ViewGroup;

import com.galrifen.pl.ui.guide.GuideManager;

public final class GuideShowTask implements Runnable {
    public final PlayerControlView controller;

    public GuideShowTask(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        GuideManager.openGuide(controller.presenter.getPresenterKey(), (ViewGroup) controller.rootView, 0, 0, 0);
    }
}
