/*
 * Click handler that runs the given Kotlin function and then dismisses the snackbar. If the
 * function throws, dismiss is not reached and the snackbar stays up.
 */
package com.galrifen.pl.ui.subtitle.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.functions.Function0;

public final class SnackbarActionListener implements View.OnClickListener {
    public final Function0 action;
    public final Snackbar snackbar;

    public SnackbarActionListener(Function0 action, Snackbar snackbar) {
        this.action = action;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
        this.snackbar.dismiss();
    }
}
