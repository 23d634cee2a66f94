/*
 * Stores a system UI visibility value when constructed and, when run, passes it to the control
 * view's root view through dispatchSystemUiVisibilityChanged, which also delivers it to the view's
 * descendants.
 */
package com.galrifen.pl.ui.controller.views;

public final class SystemUiVisibilityRunnable
        implements Runnable {

    public final PlayerControlView controlView;
    public final int visibility;

    public SystemUiVisibilityRunnable(final PlayerControlView controlView, final int visibility) {
        this.controlView = controlView;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        controlView.rootView.dispatchSystemUiVisibilityChanged(visibility);
    }
}
