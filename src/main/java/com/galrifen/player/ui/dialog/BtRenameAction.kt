/*
 * Applies the rename dialog to one file of a bt task. The original suffix is appended to the typed
 * name, and the rename is passed to BtDownloadTask.renameFile.
 */
package com.galrifen.player.ui.dialog

import android.app.Dialog
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.bt.BtDownloadTask
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.TaskInfo

/** Renames a file inside a bt task, keeping the original suffix. */
class BtRenameAction(
    private val file: BtFile,
    private val task: TaskInfo
) : (String, Dialog) -> Unit {
    override fun invoke(name: String, dialog: Dialog) {
        var newName = name
        val originName = file.fileName
        // a.mkv yields mkv, so b becomes b.mkv; a name with no dot yields an empty suffix and b
        // stays b.
        val suffix = originName.substringAfterLast(".", "")
        if (suffix.isNotEmpty()) {
            newName += ".$suffix"
        }

        val index = file.index
        val taskKey = task.taskKey
        val downloadTask = DownloadDispatcher.taskByKey[taskKey]
        // A missing task renames nothing but still closes the dialog; a task of another type
        // throws before dismiss is reached.
        if (downloadTask is BtDownloadTask) {
            downloadTask.renameFile(index, newName)
        } else if (downloadTask != null) {
            throw RuntimeException("The task of taskKey=$taskKey is not a bt task")
        }

        dialog.dismiss()
    }
}
