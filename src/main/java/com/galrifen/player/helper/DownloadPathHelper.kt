/*
 * Resolves the folder that downloads go to, and turns absolute storage paths into short labels for
 * display. A saved folder from preferences is used when it still exists, after a check against the
 * app-specific path on external roots. Otherwise a "download" folder inside an app-named folder on
 * external storage is created and returned. Folder names come from the app's label.
 */
package com.galrifen.player.helper

import android.content.Context
import android.os.Environment
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.DevModeUtils
import java.io.File

object DownloadPathHelper {

    fun getOrCreateDirPath(context: Context, parentPath: String? = ""): String {
        // The default "" picks the app's own download folder. Any other value nests a folder named
        // after the app label under parentPath, and a null parentPath makes File use that name
        // alone as a relative path.
        var appFolder: File = if (parentPath != null && parentPath.isEmpty()) {
            val outPath = getAppFolder(context)
            File(outPath, "download")
        } else {
            File(parentPath, getAppName(context))
        }
        if (!appFolder.exists()) {
            appFolder.mkdirs()
        }
        return appFolder.absolutePath
    }

    @JvmStatic
    fun getDownloadPath(context: Context): String {
        val swofPath = AudioPreferences.getStringOrDefault(
            "sw_download_path",
            ""
        )
        // An unset or deleted saved folder falls back to the default download folder, which is
        // created if needed.
        if (swofPath.isEmpty() || !File(swofPath).exists()) {
            return getOrCreateDirPath(context)
        } else if (DevModeUtils.isDevMode()) {
            return swofPath
        } else {
            val isWritable = ExtFileHelper.canWriteFile(context, File(swofPath))
            if (isWritable) {
                val sdCards = ExtFileHelper.getExternalRoots(context)
                sdCards.forEach {
                    if (swofPath.startsWith(it)) {
                        // If the saved path lies on root R but outside R's app path P, P is
                        // returned instead. For example, R/Music with P not a prefix gives P. A
                        // null P becomes "", which every path starts with, so the saved path is
                        // kept.
                        if (!swofPath.startsWith(ExtFileHelper.getSdCardAppPath(context, it).orEmpty())) {
                            return ExtFileHelper.getSdCardAppPath(context, it) ?: getOrCreateDirPath(context)
                        }
                    }
                }
                return swofPath
            } else {
                return swofPath
            }
        }
    }

    private fun getAppFolder(context: Context): File {
        var folderOut: File = File(ExtFileHelper.externalStoragePath(), getAppName(context))
        if (!folderOut.exists()) {
            folderOut.mkdirs()
        }

        return folderOut
    }

    private fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(
            context.packageManager
        ).toString()
    }

    // Maps an absolute path to a display path starting with "SD Card" or "Storage"
    fun toDisplayPath(path: String, context: Context): String? {
        val sdCardList = ExtFileHelper.getExternalRoots(context)
        var displayPath: String? = null
        // Each matching root overwrites displayPath, so the last match wins. For example, root
        // "/storage/X" and path "/storage/X/Music" give "SD Card/Music".
        for (sdCard in sdCardList) {
            if (path.startsWith(sdCard)) {
                var sdNameStartIndex = path.indexOf(sdCard)
                if (sdNameStartIndex >= 0) {
                    displayPath = "SD Card" + path.substring(sdNameStartIndex + sdCard.length)
                }
            }
        }
        // Internal storage is tried only when no external root matched; a path on neither gives
        // null.
        if (displayPath == null) {
            val internalStoragePath = Environment.getExternalStorageDirectory().absolutePath
            if (path.startsWith(internalStoragePath)) {
                var index = path.indexOf(internalStoragePath)
                if (index >= 0) {
                    displayPath =
                        "Storage" + path.substring(index + internalStoragePath.length)
                }
            }
        }
        return displayPath
    }
}
