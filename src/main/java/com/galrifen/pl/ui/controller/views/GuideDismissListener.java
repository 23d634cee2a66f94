/*
 * On any dialog dismissal, advances the guide for the controller's presenter key, passing 8 as the
 * last argument. The controller's root view is cast to ViewGroup, so it must be one.
 */
package com.galrifen.pl.ui.controller.views;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.galrifen.pl.ui.guide.GuideManager;

public final class GuideDismissListener implements DialogInterface.OnDismissListener {
    public final PlayerControlView controller;

    public GuideDismissListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        GuideManager.advanceStep(controller.presenter.getPresenterKey(), (ViewGroup) controller.rootView, 8);
    }
}
