/*
 * Handles the confirm action of the rename dialog for a download task. The typed name is rebuilt
 * with the old suffix, and the method stops if the name is unchanged or the target file already
 * exists. Otherwise it starts RenameCoroutine on the IO dispatcher with the current activity. The
 * dialog is dismissed in every case except a name clash, which shows a toast and keeps the dialog
 * open.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/** Renames the file of a download task unless a file with the new name already exists. */
class RenameFileAction(
    private val callback: DownloadMoreWindow,
    private val task: TaskInfo
) : (String, Dialog) -> Unit {
    override fun invoke(name: String, dialog: Dialog) {
        val fileName: String = File(task.fileDir, task.fileName).absolutePath
        if (TextUtils.isEmpty(fileName)) {
            dialog.dismiss()
            return
        }

        var newName = name
        val originalName = task.fileName

        // keep the suffix of the original name
        if (originalName.contains(".")) {
            // Replaces everything before the last dot, so movie.mp4 with clip gives clip.mp4;
            // .nomedia with x gives x.nomedia, because the range is empty and the name is inserted
            // at the start.
            newName = originalName.replaceRange(
                IntRange(0, originalName.lastIndexOf(".") - 1),
                newName
            ).toString()
        }

        if (originalName == newName) {
            dialog.dismiss()
            return
        }

        val separator = File.separator
        // Finds the parent directory of the full path; if no separator appears after position 0,
        // the whole path is used as the directory.
        val index = if (fileName.lastIndexOf(separator) > 0) {
            fileName.lastIndexOf(separator)
        } else {
            fileName.length
        }
        val tempFileStr =
            fileName.substring(0, index) + File.separator + newName

        // If the existence check throws, that counts as no clash and the rename goes ahead.
        val repeat = try {
            File(tempFileStr).exists()
        } catch (e: Exception) {
            false
        }

        if (repeat) {
            run {
                ToastUtils.showResToast(R.string.a01)
            }
        } else {
            // The activity is captured once here, and the rename starts only if it is a
            // FragmentActivity, which RenameCoroutine casts it to.
            val activityRef = Ref.ObjectRef<Activity?>()
            activityRef.element = ActivityStack.getInstance().currentActivity
            if (activityRef.element is FragmentActivity) {
                GlobalScope.launch(Dispatchers.IO) {
                    RenameCoroutine(task, activityRef, newName).run()
                }
            }
            dialog.dismiss()
        }
    }
}
