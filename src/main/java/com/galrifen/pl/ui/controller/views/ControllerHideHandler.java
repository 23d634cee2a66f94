/*
 * A Boolean callback that sets the controller's switch-ad view to GONE when given false and does
 * nothing when given true. Unboxing a null argument throws.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ControllerHideHandler implements Function1<Boolean, kotlin.Unit> {
    public final PlayerControlView controller;

    public ControllerHideHandler(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            controller.setSwitchAdVisibility(View.GONE);
        }
        return null;
    }
}
