/*
 * Toggles a row's checkbox when any part of the row is tapped, which fires that checkbox's own
 * change listener.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import android.widget.CheckBox
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R

object ItemClickHandler : RecyclerViewBinder.OnItemClickListener<Any?> {
    override fun onItemClick(view: View, data: Any?, position: Int) {
        val checkBox = view.findViewById<CheckBox>(R.id.ej)
        checkBox.isChecked = !checkBox.isChecked
    }

}
