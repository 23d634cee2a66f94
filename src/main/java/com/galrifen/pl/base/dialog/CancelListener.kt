package com.galrifen.pl.base.dialog

import android.content.DialogInterface

/** Runs [onCancel] when the dialog is cancelled. */
class CancelListener(private val onCancel: (() -> Unit)?) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        onCancel?.invoke()
    }
}
