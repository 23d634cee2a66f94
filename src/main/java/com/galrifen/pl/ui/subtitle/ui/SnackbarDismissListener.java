/*
 * Click handler that only dismisses the snackbar given at construction, whatever view was clicked.
 */
package com.galrifen.pl.ui.subtitle.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View view) {
        this.snackbar.dismiss();
    }
}
