/*
 * Maps a Boolean to the controller's visibility: true calls show() and false calls hide().
 * Unboxing a null argument throws, and the function returns null in place of Unit.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function1;

public final class ControllerVisibilityHandler implements Function1<Boolean, kotlin.Unit> {
    public final PlayerControlView controller;

    public ControllerVisibilityHandler(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(Boolean obj) {
        if (obj.booleanValue()) {
            controller.show();
        } else {
            controller.hide();
        }
        return null;
    }
}
