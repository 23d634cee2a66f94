/*
 * Passes only the Back key from a dialog to a Kotlin callback and leaves every other key
 * unhandled.
 */
package com.galrifen.player.utils.ext;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.functions.Function0;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final Function0<Boolean> callback;

    public BackKeyListener(Function0<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // The action is not checked, so the callback runs for each Back key event, press and
        // release alike, and its result decides consumption.
        return keyCode == KeyEvent.KEYCODE_BACK ? callback.invoke().booleanValue() : false;
    }
}
