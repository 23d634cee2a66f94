/*
 * Stores the Boolean it receives in the control view's downloadEnabled flag and returns null as
 * its Unit result.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function1;

public final class SetFlagAction
        implements Function1<Boolean, kotlin.Unit> {

    public final PlayerControlView controlView;

    public SetFlagAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke(final Boolean p1) {
        Boolean value = p1;
        controlView.downloadEnabled = value;
        return null;
    }
}
