/*
 * Dialog callback that, on confirm, cancels the single held transfer object through
 * FileTransferManager with the flag set to true; cancelling the dialog does nothing.
 */
package com.galrifen.player.transfer.adapter

import com.galrifen.player.ui.dialog.NormalTipDialog
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferObject

class ReceiverDeleteConfirmListener(
    private val transferObject: TransferObject
) : NormalTipDialog.NormalClickCallback {
    override fun onConfirm() {
        FileTransferManager.cancelTransferObjects(mutableListOf(transferObject), true)
    }

    override fun onCancel() {

    }

}
