/*
 * Reacts to two BTFileDialog VM events, chosen by kind. Kind 0 closes the dialog. Kind 1 updates
 * the selected count, the select-all checkbox and the action row's opacity from the VM's current
 * selection.
 */
package com.galrifen.player.ui.dialog

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.veltetor.videoplaymd.R

class SelectionUpdateHandler(private val kind: Int, private val dialog: BTFileDialog) : (Any?) -> Unit {

    override fun invoke(any: Any?) {
        when (kind) {
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                val selectedCount = dialog.vm.selectList().size
                val totalCount = dialog.vm.listData.size
                // A count at or above the total counts as all selected. For example, 3 of 3 checks
                // the box, and so does an empty list with 0 selected.
                var isAllSelected = selectedCount >= totalCount
                dialog.view!!.findViewById<TextView>(R.id.aaj).text = selectedCount.toString()
                dialog.view!!.findViewById<TextView>(R.id.aaj).text = "$selectedCount "
                // The listener is removed while the box is synced, so vm.onlyUpdateSelectAll is
                // not called back for a change the VM made itself.
                if (dialog.view!!.findViewById<AppCompatCheckBox>(R.id.eb).isChecked != isAllSelected) {
                    dialog.view!!.findViewById<AppCompatCheckBox>(R.id.eb)
                        .setOnCheckedChangeListener(null)
                    dialog.view!!.findViewById<AppCompatCheckBox>(R.id.eb).isChecked = isAllSelected
                    dialog.view!!.findViewById<AppCompatCheckBox>(R.id.eb)
                        .setOnCheckedChangeListener(dialog.selectAllListener)
                }
                // Half opacity marks the download row as inactive when nothing is selected.
                dialog.view!!.findViewById<LinearLayout>(R.id.t4).alpha =
                    if (selectedCount > 0) 1f else 0.5f
            }
        }
    }

}
