/*
 * Handles the delete-task dialog's clicks by index: 0 cancels, 1 confirms, and 2 toggles the
 * checkbox without closing.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.veltetor.videoplaymd.R

class DeleteTaskInfoButtonListener(
    private val which: Int,
    private val dialog: DeleteTaskInfoDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            0 -> {
                dialog.onCancelListener?.invoke()
                dialog.dismiss()
            }
            1 -> {
                // When the delete-source row is hidden, the result is forced to true instead of
                // reading the unseen checkbox; for example, isShowDeleteSource false always yields
                // onDoneListener(true).
                dialog.onDoneListener?.invoke(
                    if (dialog.isShowDeleteSource) dialog.findViewById<AppCompatCheckBox>(R.id.ej).isChecked else true
                )
                dialog.dismiss()
            }
            2 -> {
                dialog.findViewById<AppCompatCheckBox>(R.id.ej).isChecked =
                    !dialog.findViewById<AppCompatCheckBox>(R.id.ej).isChecked
            }
            else -> throw NullPointerException()
        }
    }
}
