/*
 * Watches a window's attachment and, on detach, nulls the wrapper's inner listener so that later
 * clicks on the wrapper do nothing; attaching has no effect.
 */
package com.galrifen.pl.ui.ui.dialog;

import android.view.ViewTreeObserver;

public class WindowAttachListener implements ViewTreeObserver.OnWindowAttachListener {
    public final ClickListenerWrapper listener;

    public WindowAttachListener(ClickListenerWrapper listener) {
        this.listener = listener;
    }

    @Override
    public void onWindowAttached() {

    }

    @Override
    public void onWindowDetached() {
        listener.listener = null;
    }
}
