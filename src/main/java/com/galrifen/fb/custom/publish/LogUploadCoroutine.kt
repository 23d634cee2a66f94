/*
 * Uploads a cached log file on the IO dispatcher when it exists, reporting the outcome to
 * UploadResultCallback. When the file is gone, it clears the stored log path and URL preferences
 * instead.
 */
package com.galrifen.fb.custom.publish

import com.didiglobal.booster.instrument.c
import com.galrifen.fb.custom.net.uploadFile as FileUploadCoroutine
import com.galrifen.fb.custom.utils.PreferenceHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LogUploadCoroutine(logPath: String, uploadUrl: String) {
    val logFile = File(logPath)
    if (logFile.exists()) {
        c.logDebug("custom_feedback", "has cache log zip....")
        withContext(Dispatchers.IO) {
            FileUploadCoroutine(logFile, UploadResultCallback,uploadUrl, false)
        }
    } else {
        // The null-safe chain makes this a no-op when no preferences are held.
        PreferenceHolder.preferences?.edit()?.putString("log_path", null)?.putString("log_url", null)?.apply()
    }
}
