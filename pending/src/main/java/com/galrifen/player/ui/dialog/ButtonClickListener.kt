package com.galrifen.player.ui.dialog

import android.view.View

/**
 * Mode 0 confirms and 1 cancels. Both dismiss after notifying, and any other mode throws on click.
 */
class ButtonClickListener(private val mode: Int, private val dialog: GreyNormalTipDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                dialog.normalClickListener?.onConfirm()
                dialog.dismiss()
            }
            1 -> {
                dialog.normalClickListener?.onCancel()
                dialog.dismiss()
            }
            else -> throw NullPointerException()
        }
    }
}
