/*
 * Logs a click on a task's cancel bubble and asks the user to confirm before cancelling the whole
 * transfer task of a title row. The tag passed in sets the tracker category the click is logged
 * under. Only the dialog's confirm callback reaches FileTransferManager, so the other button
 * leaves the task running.
 */
package com.galrifen.player.transfer.adapter

import android.content.Context
import android.view.View

import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.MainTitleItem

class CancelTaskClickListener(
    private val tag: String,
    private val context: Context, private val mainTitleItem: MainTitleItem
) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        val trackerEvent = EventTracker.getInstance()
        trackerEvent.logEvent(this.tag, "act", "click_bubble_cancel")
        val content = context.getString(R.string.ad8)
        NormalTipDialog(
                context, "", content,
                object : NormalTipDialog.NormalClickCallback {
                    override fun onConfirm() {
                        // The task object comes from the row item bound when this listener was
                        // created, so each bind needs its own listener.
                        FileTransferManager.cancelTransferTask(
                                mainTitleItem.transferTaskItem,
                                true
                        )
                    }

                    override fun onCancel() {
                    }
                },
                context.getString(R.string.a5k), context.getString(
                R.string.oc
        ), false, false, true
        )
                .show()
    }

}
