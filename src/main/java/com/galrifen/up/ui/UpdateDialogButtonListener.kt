/*
 * Handles clicks for the update dialog's three controls, chosen by the kind given at construction.
 * Kinds 0 and 1 run the dialog's download or upgrade callback. They dismiss only when that
 * callback is null or returns true and forceUpdate is false, while kind 2 always dismisses.
 * dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has been saved.
 */
package com.galrifen.up.ui

import android.view.View

internal class UpdateDialogButtonListener(private val kind: Int, private val dialog: UpdateDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val callback = dialog.downloadClickCallback
                // For example, a callback returning false keeps the dialog open, while a null
                // callback with forceUpdate false dismisses it.
                if (callback == null || callback(dialog)) {
                    if (!dialog.forceUpdate) {
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            1 -> {
                val callback = dialog.upgradeClickCallback
                if (callback == null || callback(dialog)) {
                    if (!dialog.forceUpdate) {
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            2 -> {
                dialog.dismissAllowingStateLoss()
            }
            else -> {
                // Any other kind throws. UpdateDialog creates only kinds 0, 1 and 2.
                throw NullPointerException()
            }
        }
    }
}
