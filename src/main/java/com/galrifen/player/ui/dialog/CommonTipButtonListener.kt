/*
 * Routes a tip dialog button click by index: 0 runs the dialog's positive callback, 1 its negative
 * one, and each then dismisses; any other index throws NullPointerException when clicked.
 */
package com.galrifen.player.ui.dialog

import android.view.View

class CommonTipButtonListener(
    private val which: Int,
    private val dialog: CommonTipDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            0 -> {
                dialog.getPositiveClickCallback()?.invoke()
                dialog.dismiss()
            }
            1 -> {
                dialog.getNegativeClickCallback()?.invoke()
                dialog.dismiss()
            }
            else -> throw NullPointerException()
        }
    }
}
