/*
 * Configures the app's logger at startup and uploads zipped log files on request. run builds an
 * AppLogger whose listeners depend on dev mode: in dev mode entries go to logcat and a dated file
 * from level 1 with a thread-info formatter, otherwise to CrashReportTree and the same file from
 * level 3 with no formatter. getLogFile supplies that file under filesDir/log/vlog and prunes old
 * files on the way. uploadLog zips that directory, posts it as a multipart form from a coroutine,
 * and stores the time of each upload that returns, which the isSameDay check uses to hold back
 * routine calls.
 */
package com.galrifen.player.common.init

import android.os.Build
import android.util.Log
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.feature.base.publish.log.AppLogger
import com.galrifen.feature.base.publish.log.impl.FileLogListener
import com.galrifen.feature.base.publish.log.impl.LogcatListener
import com.galrifen.feature.base.publish.log.impl.ThreadInfoFormatter
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.ui.viewmodel.DebugService
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.utils.crash.CrashUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PLogTask : BaseTask("PLogTask", false) {
    override fun run() {
        val logger: AppLogger
        if (DevModeUtils.isDevMode()) {
            val listeners = ArrayList<AppLogger.LogListener>()
            val formatter = ThreadInfoFormatter()
            val logcatListener = LogcatListener()
            if (!listeners.contains(logcatListener)) {
                listeners.add(logcatListener)
            }
            val fileListener = FileLogListener(getLogFile())
            if (!listeners.contains(fileListener)) {
                listeners.add(fileListener)
            }
            logger = AppLogger()
            // On the 1–5 scale that CrashReportTree maps to Log constants, 1 is verbose, so dev
            // mode starts from the lowest level.
            logger.minLevel = 1
            logger.listeners = listeners
            logger.formatter = formatter
        } else {
            val listeners = ArrayList<AppLogger.LogListener>()
            val crashReportTree = CrashReportTree()
            if (!listeners.contains(crashReportTree)) {
                listeners.add(crashReportTree)
            }
            val fileListener = FileLogListener(getLogFile())
            if (!listeners.contains(fileListener)) {
                listeners.add(fileListener)
            }
            logger = AppLogger()
            // Release starts from level 3, which CrashReportTree maps to Log.INFO.
            logger.minLevel = 3
            logger.listeners = listeners
            logger.formatter = null
        }
        // Only the logger's printer is kept past this method; the AppLogger instance itself is not
        // stored anywhere.
        com.didiglobal.booster.instrument.c.logPrinter = logger.getPrinter()
    }

    /**
     * Forwards entries to CrashUtils with Android Log priorities and sends any attached throwable
     * to whichever crash loggers are set; each instance remembers the last message, so it carries
     * state between calls.
     */
    class CrashReportTree : AppLogger.LogListener {
        /**
         * Null until the first entry, so the first message is never skipped.
         */
        private var lastMessage: String? = null

        override fun onLog(level: Int, tag: String, message: String, t: Throwable?) {
            // Skip a message identical to the previous one
            if (lastMessage != null) {
                val currentLog = message
                val previousLog = lastMessage
                // Only the message text is compared, not level or tag, so a repeat under another
                // tag is dropped too, and the return also skips reporting that repeat's throwable.
                if (previousLog?.length == currentLog.length && previousLog == currentLog) {
                    return
                }
            }
            // Levels outside 1–5 print nothing, but still update lastMessage and still report the
            // throwable.
            when (level) {
                1 -> CrashUtils.println(Log.VERBOSE, tag, message)
                2 -> CrashUtils.println(Log.DEBUG, tag, message)
                3 -> CrashUtils.println(Log.INFO, tag, message)
                4 -> CrashUtils.println(Log.WARN, tag, message)
                5 -> CrashUtils.println(Log.ERROR, tag, message)
            }
            // Only the immediately previous text counts: A, A, B prints A then B, while A, B, A
            // prints all three.
            lastMessage = message
            t?.let {
                CrashUtils.firebaseLogger?.logException(it)
                CrashUtils.buglyLogger?.logException(it)
            }
        }
    }

    companion object {
        /**
         * A routine call uploads only when isSameDay says the last upload was not today; quiet or
         * a non-empty remark skips that check. An empty zipPath builds a fresh zip of the vlog
         * directory, otherwise the given zip is sent. The work runs in GlobalScope, so this
         * returns at once and the caller sees no result or error.
         */
        fun uploadLog(remark: String? = null, zipPath: String = "", quiet: Boolean = false) {
            val lastUploadLogDay = AudioPreferences.getLong("last_upload_log_time")
            if (quiet || !remark.isNullOrEmpty()
                || !CommonUtils.isSameDay(
                    lastUploadLogDay,
                    System.currentTimeMillis()
                )
            ) {
                GlobalScope.launch {
                    val context = CommonEnv.getContext()
                    var srcPath = zipPath
                    if (zipPath.isEmpty()) {
                        // The new zip is named from the R.string.ap text, the version code and the
                        // current millis, as <ap>_<code>_<millis>.zip in filesDir.
                        val filename = context.getString(R.string.ap) + "_" +
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.getVersionCode(context)
                        srcPath = context.filesDir.absolutePath + "/" + filename + "_" + System.currentTimeMillis() + ".zip"

                        val log = File(context.filesDir, "log")
                        if (!log.exists()) {
                            log.mkdirs()
                        }
                        val vlog = File(log, "vlog")
                        if (!vlog.exists()) {
                            vlog.mkdirs()
                        } else {
                            // Same pruning as getLogFile: 3*24*60*60*1000 = 259,200,000 ms, and
                            // files last modified longer ago than that are deleted before zipping,
                            // so they are never uploaded.
                            val threeDays = 3 * 24 * 60 * 60 * 1000L
                            val files = vlog.listFiles()
                            files?.forEach {
                                val delta = System.currentTimeMillis() - it.lastModified()
                                if (delta > threeDays) {
                                    it.delete()
                                }
                            }
                        }

                        FileUtils.zipFile(vlog.absolutePath, srcPath)
                    }
                    // Any exception from building the body or making the request is caught and
                    // only logged, leaving last_upload_log_time unchanged so the next routine call
                    // tries again.
                    try {
                        val file = File(srcPath)
                        val requestFile =
                            RequestBody.create(MediaType.parse("application/zip"), File(srcPath))
                        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)

                        // HostInfo is looked up through AppJoint only to supply the did form
                        // field.
                        val activationReader = io.github.prototypez.appjoint.AppJoint.service(HostInfo::class.java)
                        val body = MultipartBody.Builder().apply {
                            addPart(part)
                            addFormDataPart("pkgname", context.packageName)
                            addFormDataPart(
                                "version",
                                "${com.didiglobal.booster.instrument.sharedpreferences.io.b.getVersionCode(context)}"
                            )
                            addFormDataPart("did", activationReader.did)
                            // The remark always starts with brand and model; a null remark leaves
                            // a trailing space.
                            addFormDataPart(
                                "remark",
                                "${Build.BRAND} ${Build.MODEL} ${remark ?: ""}"
                            )
                            setType(MultipartBody.FORM)
                        }.build()

                        val service = RetrofitClient("http://203.0.113.10:8883")
                            .create(DebugService::class.java)
                        val resp = service.upload(body)
                        // Written only after upload returns, so it marks uploads that completed.
                        AudioPreferences.putLong("last_upload_log_time", System.currentTimeMillis())
                        com.didiglobal.booster.instrument.c.logInfo("AboutViewModel", resp.string())
                    } catch (e: Exception) {
                        com.didiglobal.booster.instrument.c.logInfo("AboutViewModel", e.message)
                    } finally {
                        // The zip is deleted whether or not the upload worked, including one
                        // passed in through zipPath.
                        if (srcPath.isNotEmpty()) {
                            File(srcPath).apply {
                                if (exists()) {
                                    delete()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the path of today's log file, yyyy-MM-dd-<process name>.log in filesDir/log/vlog,
     * creating the directories if needed; the file itself is not created here.
     */
    fun getLogFile(): File {
        var formattingLogDate: String? = null
        try {
            formattingLogDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val context = CommonEnv.getContext()
        val log = File(context.filesDir, "log")
        if (!log.exists()) {
            log.mkdirs()
        }
        val vlog = File(log, "vlog")
        if (!vlog.exists()) {
            vlog.mkdirs()
        } else {
            // Pruning only runs when vlog already existed, since a newly created directory is
            // empty.
            val threeDays = 3 * 24 * 60 * 60 * 1000L
            val files = vlog.listFiles()
            files?.forEach {
                val delta = System.currentTimeMillis() - it.lastModified()
                if (delta > threeDays) {
                    it.delete()
                }
            }
        }

        // The process name in the file name gives each process its own file for the same day.
        val name = formattingLogDate + "-" + com.didiglobal.booster.instrument.c.getProcessName() + ".log"

        return File(vlog, name)
    }
}
