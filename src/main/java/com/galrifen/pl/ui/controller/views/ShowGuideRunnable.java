/*
 * Advances the guide for the presenter's key to step 3 and shows it in the root view. The
 * assignment compiles only because PlayerControlView is a subtype of SeekOverlayController.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.ViewGroup;

import com.galrifen.pl.ui.guide.GuideManager;

public final class ShowGuideRunnable
        implements Runnable {

    public final PlayerControlView controlView;

    public ShowGuideRunnable(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void run() {
        SeekOverlayController controller = controlView;
        GuideManager.advanceStep(controller.presenter.getPresenterKey(), (ViewGroup) controller.rootView, 3);
    }
}
