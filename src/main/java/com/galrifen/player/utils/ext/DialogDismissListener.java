/*
 * Adapts a Kotlin no-argument function into a dialog dismiss listener, running it on each dismiss
 * callback whichever dialog sent it.
 */
package com.galrifen.player.utils.ext;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Function0<Unit> callback;

    public DialogDismissListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        callback.invoke();
    }
}
