/*
 * Adapts PlayerControlView.onClick to a Kotlin one-argument function, so the clicked view can be
 * passed wherever a (View) -> Unit is expected. It returns null in place of Unit.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ControllerClickAdapter implements Function1<View, kotlin.Unit> {
    public final PlayerControlView controller;

    public ControllerClickAdapter(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(View obj) {
        controller.onClick(obj);
        return null;
    }
}
