/*
 * Runs an edit job that writes to a temporary file, then moves the result to a named file in
 * Downloads. start picks the output directory and builds the final name from the input name, a
 * timestamp and getSuffix. It then points outputDir at the temporary file and runs execute off the
 * main thread. On success the temporary file is copied through MediaStore or renamed into place,
 * and the listener gets the status and the final path. stop and release let the caller abandon a
 * run.
 */
package com.galrifen.pl.ui.ffmpeg

import android.os.Environment
import android.text.TextUtils

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.player.editor.EditResult
import com.galrifen.pl.ui.interfaces.ProgressListener

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseFFmpegOperator(var inputPath: String) {
    var outputDir: String? = null
    var listener: ProgressListener? = null
    /**
     * Only one run is tracked; start cancels the previous job before launching a new one.
     */
    private var job: Job? = null

     abstract fun release()
     abstract fun execute(): EditResult

    fun start(listener: ProgressListener): Boolean {
        // When needsAllFilesAccess is true, the app's own Downloads directory is used; otherwise
        // the public Downloads directory is used, but only if external storage is mounted.
        val downloadPath =
            if (CommonUtils.needsAllFilesAccess()) {
                AppGlobals.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.apply { mkdirs() }?.absolutePath
            } else if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                dcimPath.absolutePath
            } else {
                null
            }
        outputDir = downloadPath
        if (downloadPath == null) {
            // With no usable directory, the listener gets -99 and an empty path, and no job is
            // launched.
            listener.onResult(-99, "")
            return false
        }
        // A directory has been resolved at this point.
        val dir = File(outputDir!!)
        if (!StringUtils.fileExists(dir.path)) {
            dir.mkdirs()
        }

        val path = inputPath

        val suffix = getSuffix()
        val canRun = canRun()
        val destFile = run {
            val docFile = if(CommonUtils.needsAllFilesAccess() && CommonUtils.isDocumentUri(path)){
                CommonUtils.stringToDocumentFile(path)
            }else{
                null
            }
            // Takes the last path segment, or the document file's name when the path is a document
            // URI. Example: /a/clip.mp4 gives clip.mp4.
            val file= if (path != "" && path.contains("/")) path.substringAfterLast("/") else path
            val fileName = docFile?.name ?: file
            if (!TextUtils.isEmpty(fileName)) {
                val dotIndex = fileName.lastIndexOf(".")
                // A name with no extension or a leading dot keeps the whole name as its prefix.
                // Example: clip.mp4 becomes clip_<yyMMddHHmmss>.gif.
                run {
                    val prefixName = if (dotIndex > 0) fileName.substring(0, dotIndex) else fileName
                    val timePostfix = if (canRun) "_" + CommonUtils.formatDate(
                        System.currentTimeMillis(),
                        "yyMMddHHmmss"
                    ) else ""
                    prefixName+timePostfix+suffix
                }
            } else ""
        }
        // The final file goes to public Downloads in MediaStore mode and to the resolved output
        // directory otherwise.
        val fullName =
            (if (CommonUtils.needsAllFilesAccess()) Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).absolutePath else outputDir )+ "/" + destFile
        // From here outputDir names a temporary file (current millis plus suffix) in that
        // directory; execute writes to it, and it is deleted once the result is reported.
        outputDir = outputDir + "/" + System.currentTimeMillis() + getSuffix()
        this.listener = listener
        // Any file already at the final name is removed before the new output takes its place.
        if (StringUtils.fileExists(fullName)) {
            File(fullName).delete()
        }
        job?.cancel()
        job = MainScope().launch {
                // If any path is empty, execute is skipped and the status is -99.
                var statusCode = if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputDir) || TextUtils.isEmpty(
                        fullName
                    )
                ) {
                    -99
                } else {
                    // execute runs on the IO dispatcher while the coroutine itself resumes on the
                    // main scope, so the result callback runs on the main thread.
                    withContext(Dispatchers.IO) { execute().statusCode }
                }

                var realFullNam = ""
                // Status 1 is the only status treated as a finished output to publish.
                if (statusCode == 1 && StringUtils.fileExists(outputDir)) {
                    if (CommonUtils.needsAllFilesAccess()) {
                        //使用 mediaStoreApi
                        val parent = File(fullName).parentFile ?: return@launch

                        val fileName = File(fullName).name

                        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                        // The temporary file is inserted into the Downloads collection; the path
                        // reported is the one MediaStore returns for the new entry.
                        val insertUri = MediaStoreCompat.insert(PublishType.DOWNLOADS, outputDir!!, parent.absolutePath, fileName)

                        if (insertUri == null) {
                            statusCode = -99
                        }
                        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                        val realUri = MediaStoreCompat.queryMediaDataByUri(insertUri)?.path

                        if (!realUri.isNullOrEmpty()) {
                            CommonUtils.scanMediaFile(AppGlobals.context, File(realUri))
                            CommonUtils.scanFileWithListener(AppGlobals.context, realUri, null)
                        }
                        realFullNam = realUri ?: ""
                    } else {
                        var result = false
                        try {
                            val outputFile = File(outputDir!!)
                            if (outputFile.exists()) {
                                val destFile = File(fullName)
                                if (destFile.exists()) {
                                    destFile.delete()
                                }
                                // The move happens only if the destination is writable and
                                // renameTo succeeds; either failure, or an exception, turns the
                                // status into -99.
                                if (StringUtils.canWrite(fullName) && outputFile.renameTo(
                                        destFile
                                    )
                                ) {
                                    result = true
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val destFile = File(fullName)
                        CommonUtils.scanMediaFile(AppGlobals.context, destFile)
                        CommonUtils.scanFileWithListener(AppGlobals.context, fullName, null)

                        if (!result) {
                            statusCode = -99
                        }
                        realFullNam = fullName
                    }
                }

                // This listener is the start parameter, not the field, so clearing the field in
                // release does not silence this report.
                listener?.onResult(statusCode, realFullNam)
                StringUtils.deleteDir(outputDir)
        }
        return true
    }

    open fun canRun(): Boolean {
        return true
    }

    abstract fun getSuffix(): String


     /**
      * Cancelling the job does not wait for execute; the temporary output is deleted and the
      * subclass releases its resources right away.
      */
     fun stop() {
        job?.cancel()
        StringUtils.deleteDir(outputDir)
        release()
    }
}
