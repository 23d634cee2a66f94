/*
 * Shows a loading dialog, deletes the existing task for the check result's key, and when the
 * deletion reports back dismisses the dialog and adds the download again through b.addDownload
 * with the parent's stored request fields.
 */
package com.galrifen.player.utils.ext

import android.app.Activity
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.pl.base.dialog.LoadingDialog

class ShowLoadingAction(
    private val parent: AddTaskCoroutine,
    private val activity: Activity,
    private val task: CheckResult
) : () -> Unit {
    override fun invoke() {
        val downloadLoading =
            LoadingDialog(activity, parent.context.resources.getString(R.string.loading))
        downloadLoading.show()

        // The dismissal and re-add both sit in the delete callback, so the dialog stays up for the
        // whole deletion and the new download always follows it.
        DownloadManager.instance.deleteTask(task.taskKey, true) {
            downloadLoading.dismiss()
            with(parent) {
                b.addDownload(extra1, context, extra2, extra3, extra4, item)
            }
        }
    }
}
