/*
 * Tip-dialog click listener that ignores both confirm and cancel, for dialogs where the user's
 * choice needs no handling.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.ui.dialog.GreyNormalTipDialog

class EmptyTipDialogCallback : GreyNormalTipDialog.NormalClickListener {
    override fun onConfirm() {
        //do nothing
    }

    override fun onCancel() {
        //do nothing
    }
}
