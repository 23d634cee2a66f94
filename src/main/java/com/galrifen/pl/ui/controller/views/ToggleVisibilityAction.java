/*
 * Sets the switch ad's visibility from the video switch state and returns which one it picked. It
 * uses View.VISIBLE (0) and returns true when the switch is showing and its view is not null.
 * Otherwise it uses View.GONE (8) and returns false.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function0;

public final class ToggleVisibilityAction
        implements Function0<Boolean> {

    public final PlayerControlView controlView;

    public ToggleVisibilityAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final Boolean invoke() {
        Boolean result;
        if (controlView.isVideoSwitchShowing() &&
                controlView.videoSwitchView != null) {
            controlView.setSwitchAdVisibility(0);
            result = Boolean.TRUE;
        } else {
            controlView.setSwitchAdVisibility(8);
            result = Boolean.FALSE;
        }
        return result;
    }
}
