/*
 * Checks the app's private crash-log folder, deletes logs older than 30 days, and if any remain
 * shows a dialog offering to export them through LocalCrashCatchHandler.export. invokeSuspend
 * switches to Dispatchers.Main only to build the dialog, so it can be called from a background
 * dispatcher, and the export runs on Dispatchers.IO in GlobalScope, so it is not tied to this
 * call.
 */
package com.galrifen.player.common

import android.app.Activity
import android.app.AlertDialog
import com.galrifen.pl.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CrashTipsCoroutine(private val activity: Activity, private val verbose: Boolean = false) {

    suspend fun invokeSuspend() {
        val logDir = activity.filesDir.run {
            File(this, "log")
        }.run {
            if (!exists()) {
                mkdirs()
            }
            File(this, "crash").apply {
                if (!exists()) {
                    mkdirs()
                } else {
                    listFiles()?.forEach {
                        // 30 * 24 * 3600 * 1000L is 2,592,000,000 ms; the trailing L makes the
                        // last multiply Long.
                        if (System.currentTimeMillis() - it.lastModified() > 30 * 24 * 3600 * 1000L) {
                            it.delete()
                        }
                    }
                }
            }
        }

        // Listed after pruning, so only logs younger than 30 days can bring up the dialog.
        val files = logDir.listFiles()
        if (files != null && files.isNotEmpty()) {
            val crashFile = files.lastOrNull()
            // For a file named CRASH-123.log the title is CRASH; a null file or name also falls
            // back to CRASH.
            val title = crashFile?.name?.split("-")?.get(0) ?: "CRASH"
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(activity)
                    .setTitle("$title Tips")
                    .setMessage("Discover the $title log, which you can copy and send to the developer!\n ")
                    .setPositiveButton("upload to ti") { _, _ ->
                        GlobalScope.launch(Dispatchers.IO) {
                            // The whole listing is exported, not only the file named in the title.
                            LocalCrashCatchHandler.export(files, activity)
                        }
                    }
                    .setNegativeButton("cancel") { _, _ ->
                    }.show()
            }

        } else {
            if (verbose) {
                ToastUtils.showToast("Not crash or ANR log found!!!")
            }
        }
    }
}
