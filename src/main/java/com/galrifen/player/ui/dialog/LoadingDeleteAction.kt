/*
 * Shows a loading dialog, then passes this one bt file to DownloadDispatcher.selectBtFiles with
 * false. DismissDialogAction closes the dialog through the public dialog field when the dispatcher
 * calls back.
 */
package com.galrifen.player.ui.dialog

import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.pl.base.dialog.LoadingDialog

/** Shows loading dialog and deletes bt file */
internal class LoadingDeleteAction(
    val dialog: LoadingDialog,
    private val task: TaskInfo,
    private val file: BtFile
) : (Boolean) -> Unit {
    /**
     * The Boolean argument is ignored.
     */
    override fun invoke(p1: Boolean) {
        dialog.show()
        DownloadDispatcher.selectBtFiles(task.taskKey, listOf(file), false, DismissDialogAction(this))
    }
}
