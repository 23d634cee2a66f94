/*
 * Applies boolean VM events to BTFileDialog's views, with kind choosing the event. Kind 0 switches
 * between two views depending on whether there is data. Kind 1 swaps the action row's contents for
 * a progress bar while loading.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.veltetor.videoplaymd.R

class VisibilityHandler(private val kind: Int, private val dialog: BTFileDialog) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (kind) {
            0 -> {
                // A null value counts as false, so the second view is shown.
                if (data as Boolean? == true) {
                    dialog.view!!.findViewById<View>(R.id.sh).visibility = View.VISIBLE
                    dialog.view!!.findViewById<View>(R.id.x1).visibility = View.GONE
                } else {
                    dialog.view!!.findViewById<View>(R.id.sh).visibility = View.GONE
                    dialog.view!!.findViewById<View>(R.id.x1).visibility = View.VISIBLE
                }
            }
            1 -> {
                val isLoading = data as Boolean?
                val childVisibility = if (isLoading == true) View.GONE else View.VISIBLE
                // Each child of the action row gets the same visibility: hidden while loading,
                // shown otherwise. Null counts as not loading.
                for (i in 0 until dialog.view!!.findViewById<LinearLayout>(R.id.t4).childCount) {
                    dialog.view!!.findViewById<LinearLayout>(R.id.t4).getChildAt(i).visibility = childVisibility
                }
                dialog.view!!.findViewById<ProgressBar>(R.id.yx).visibility =
                    if (isLoading == true) View.VISIBLE else View.GONE
            }
        }
    }

}
