/*
 * Handles the three clickable views of the delete-source dialog by index: 0 cancels, 1 reports the
 * checkbox state to onDoneListener, and 2 toggles that checkbox while keeping the dialog open.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.veltetor.videoplaymd.R

class DeleteSourceFileButtonListener(
    private val which: Int,
    private val dialog: DeleteSourceFileDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            0 -> {
                dialog.onCancelListener?.invoke()
                dialog.dismiss()
            }
            1 -> {
                // The checkbox state is passed even when its row is hidden.
                dialog.onDoneListener?.invoke(dialog.findViewById<AppCompatCheckBox>(R.id.ej).isChecked)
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
