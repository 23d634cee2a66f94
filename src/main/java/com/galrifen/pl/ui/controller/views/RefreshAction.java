/*
 * When invoked, shows the player control view again. The Unit result is returned as null.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function0;

public final class RefreshAction
        implements Function0<kotlin.Unit> {

    public final PlayerControlView controlView;

    public RefreshAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke() {
        controlView.show();
        return null;
    }
}
