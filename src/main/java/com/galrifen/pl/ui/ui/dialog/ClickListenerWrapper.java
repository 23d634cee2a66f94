/*
 * Dialog click listener that forwards each click to a replaceable inner listener. Once the inner
 * listener is set to null, clicks are ignored while the wrapper itself stays registered.
 */
package com.galrifen.pl.ui.ui.dialog;

import android.content.DialogInterface;

public class ClickListenerWrapper implements DialogInterface.OnClickListener {
    public DialogInterface.OnClickListener listener;

    public ClickListenerWrapper(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the field once, so the null check and the call act on the same listener even if it
        // is cleared in between.
        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
