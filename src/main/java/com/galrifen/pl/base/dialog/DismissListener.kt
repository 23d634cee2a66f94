package com.galrifen.pl.base.dialog

import android.content.DialogInterface

/** Runs [onDismiss] when the dialog is dismissed. */
class DismissListener(private val onDismiss: (() -> Unit)?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        onDismiss?.invoke()
    }
}
