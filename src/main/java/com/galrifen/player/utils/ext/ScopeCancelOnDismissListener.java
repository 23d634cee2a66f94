/*
 * Cancels a coroutine scope when a dialog is dismissed, so work launched in that scope stops along
 * with the dialog.
 */
package com.galrifen.player.utils.ext;

import android.content.DialogInterface;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ScopeCancelOnDismissListener implements DialogInterface.OnDismissListener {
    public final CoroutineScope scope;

    public ScopeCancelOnDismissListener(CoroutineScope scope) {
        this.scope = scope;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Passing null cancels the scope without a specific cancellation cause.
        CoroutineScopeKt.cancel(scope, null);
    }
}
