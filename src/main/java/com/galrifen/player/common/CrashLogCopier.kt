/*
 * Packages the newest crash log and then works on the local crash folder; copy is a suspend
 * function, so it needs a coroutine, and only the step that passes the log's text to the activity
 * is moved to the main dispatcher. The zip is written next to the log as name.zip and uploaded
 * before the whole array goes to LocalCrashCatchHandler.export.
 */
package com.galrifen.player.common

import android.app.Activity
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.common.init.PLogTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class CrashLogCopier(
    private val files: Array<File>,
    private val activity: Activity
) {

    suspend fun copy() {
        // last() throws NoSuchElementException on an empty array, and the array's order decides
        // which log is used.
        val file = files.last()
        val path = file.absolutePath
        val resultPath = file.absolutePath + ".zip"
        FileUtils.zipFile(path, resultPath)
        PLogTask.uploadLog(
            "debug crash",
            resultPath, true
        )

        withContext(Dispatchers.Main) {
            b.copyToClipboard(
                activity,
                file.readText()
            )
        }

        LocalCrashCatchHandler.export(files, activity)
        val fileDir = File(activity.filesDir, "log")
        fileDir.run {
            if (!exists()) mkdirs()
        }
        val crashLogDir = File(fileDir, "crash")
        crashLogDir.run {
            if (!exists()) mkdirs() else {
              listFiles()?.forEach {
                  val latestCrashModified = it.lastModified()
                  // Thirty days is 2,592,000,000 ms, past Int range, so the trailing 1000L makes
                  // the product a Long.
                  if (System.currentTimeMillis() - latestCrashModified > 30 * 24 * 60 * 60 * 1000L) {
                      it.delete()
                  }
              }
            }
        }
        crashLogDir.deleteRecursively()

    }
}
