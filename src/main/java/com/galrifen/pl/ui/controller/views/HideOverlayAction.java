/*
 * A Boolean callback that ignores its argument. It always sets the controller's topContainer to
 * GONE and removes all of its children.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class HideOverlayAction implements Function1<Boolean, kotlin.Unit> {
    public final PlayerControlView controller;

    public HideOverlayAction(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(Boolean obj) {
        controller.topContainer.setVisibility(View.GONE);
        controller.topContainer.removeAllViews();
        return null;
    }
}
