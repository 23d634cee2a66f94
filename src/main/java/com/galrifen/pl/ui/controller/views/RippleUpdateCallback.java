/*
 * Passes each animation progress value to the ripple view with id y4 in the controller's root
 * view. The value must be a Float: another type throws ClassCastException and null throws on
 * unboxing.
 */
package com.galrifen.pl.ui.controller.views;

import com.veltetor.videoplaymd.R;

import kotlin.jvm.functions.Function1;

public final class RippleUpdateCallback
        implements Function1 {

    public final SeekOverlayController controller;

    public RippleUpdateCallback(final SeekOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public final Object invoke(final Object value) {
        Float progress = (Float) value;
        ((FastWardRippleView) controller.rootView.findViewById(R.id.y4)).setProgress(progress);
        return null;
    }
}
