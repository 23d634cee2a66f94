package com.galrifen.player.utils.ext;

import android.content.DialogInterface;

import kotlinx.coroutines.e0;

/**
 * Holds one scope and passes it on each time its dialog is dismissed.
 */
public final class ScopeCancelOnDismissListener implements DialogInterface.OnDismissListener {
    public final e0 scope;

    public ScopeCancelOnDismissListener(e0 scope) {
        this.scope = scope;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        com.didiglobal.booster.instrument.c.l(scope, null, 1);
    }
}
