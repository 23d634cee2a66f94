package com.galrifen.player.transfer.adapter

import android.content.Context
import android.view.View

import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.MainTitleItem

/**
 * Confirms before cancelling the whole task. source tags the tracking event as sender or receiver
 * side.
 */
class CancelTaskClickListener
    (
    private val source: String,
    private val context: Context,
    private val mainTitleItem: MainTitleItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Logged before the dialog opens, so the click counts even if the user backs out.
        EventTracker.getInstance().sendEvent(source, "act", "click_bubble_cancel")
        NormalTipDialog(context,
            "", context.getString(R.string.ad8),
            object : NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    FileTransferManager.cancelTransferTask(
                        mainTitleItem.transferTaskItem,
                        true
                    )
                }

                // Dismissing leaves the task running.
                override fun onCancel() {}
            }, context.getString(R.string.a5k), context.getString(R.string.oc),
            isCancelable = true
        ).show()
    }
}
