/*
 * Writes each uncaught exception as a text file in the app's private crash folder and later copies
 * those files to external storage on request. install must run first: it remembers the previous
 * default handler and registers this object, so each crash is written, logged and then passed on
 * to that earlier handler. CrashTipsCoroutine lists these files and hands them to export, and
 * their CRASH- prefix becomes its dialog title.
 */
package com.galrifen.player.common

import android.app.Activity
import android.util.Log
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.nw.NetworkParams
import com.galrifen.player.common.init.PLogTask
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date

object LocalCrashCatchHandler : Thread.UncaughtExceptionHandler {

    /**
     * This is the handler that was active before install; while it is null, crashes are not passed
     * on.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Copies the given crash logs to external storage so the user can reach them.
     */
    suspend fun export(files: Array<File>, activity: Activity) {
        val base =
            ExtFileHelper.instance.externalStoragePath()
        val appLabel = activity.applicationInfo.loadLabel(activity.packageManager)
        var baseDir = File(base, appLabel.toString())
        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        val logDir =
            File(baseDir, "crash")
        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        // An exception from any file ends the loop and is discarded, so the caller gets no result
        // either way.
        try {
            for (f in files) {
                // When this returns true, the file is inserted into the Downloads collection
                // through MediaStoreCompat instead of being copied into the app-named folder built
                // above.
                if (CommonUtils.needsAllFilesAccess()) {
                    com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                    MediaStoreCompat
                        .insert(PublishType.DOWNLOADS, f.absolutePath, null, f.name)
                } else {
                    CommonUtils.copyFile(f, File(logDir, f.name), true)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        com.didiglobal.booster.instrument.c.logInfo("DebugCrashCatchHandler", "DebugCrashCatchHandler start")
    }

    /**
     * when app crash，will be write in log
     * - {filesDir} / 'log' / 'crash' / CRASH-{time}.log
     */
    override fun uncaughtException(t: Thread, e: Throwable?) {
        if (e != null) {
            val sb = StringBuffer()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            sb.append("[DateTime: " + dateFormat.format(Date()) + "]\n")
            sb.append("[DeviceInfo: " + "]\n")
            val network = NetworkParams.getDeviceInfo()
            sb.append(network.toString() + "\n")
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            e.printStackTrace(printWriter)
            // Each nested cause is printed in turn, followed by a dashed separator line.
            var cause = e.cause
            while (cause != null) {
                cause.printStackTrace(printWriter)
                cause = cause.cause
                printWriter.write("\n----------\n")
            }
            printWriter.close()
            val result = writer.toString()
            sb.append("[CRASH info: " + "]\n")
            sb.append(result)
            QuantumApplication.instance!!.filesDir.run {
                File(this, "log")
            }.run {
                if (!exists()) {
                    mkdirs()
                }
                // Files older than 30 days are removed before the new report is written.
                File(this, "crash").run {
                    if (!exists()) {
                        mkdirs()
                    } else {
                        listFiles()?.forEach {
                            if (System.currentTimeMillis() - it.lastModified() > 30 * 24 * 3600 * 1000L) {
                                it.delete()
                            }
                        }
                    }

                    // The name carries epoch milliseconds, such as CRASH-123.log, which
                    // CrashTipsCoroutine splits at the dash to get its title.
                    File(
                        this, "CRASH-" + System.currentTimeMillis() + ".log"
                    ).writeText(sb.toString())
                }
            }
        }
        // This runs even when e is null, which gives the log text UncaughtException:null.
        val log = StringBuilder("UncaughtException")
        log.append(":")
        log.append(e?.message)
        if (e != null) {
            log.append(" error=")
            log.append(Log.getStackTraceString(e))
        }
        com.didiglobal.booster.instrument.c.logError("UncaughtException", log.toString())
        if (e is ClassCastException) {
            PLogTask.uploadLog("ClassCastException")
        }
        // Forwarding comes last, so the earlier handler's crash behaviour still follows after the
        // report is saved and logged.
        defaultHandler?.uncaughtException(t, e)
    }
}
