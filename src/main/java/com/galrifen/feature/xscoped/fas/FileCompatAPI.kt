/*
 * Sends file operations to one of two FasApi handlers based on the path. Strings that CommonUtils
 * reports as document URIs go to SAFFileAPI; other paths go to FileAPI only if the file exists.
 * When no handler fits, each operation returns null, false or an empty string instead of throwing.
 * The file also turns document URI strings into file-system paths by matching them against
 * external volume roots, which are found by reflection and kept in ExtFileHelper.cachedPaths for
 * later calls.
 */
package com.galrifen.feature.xscoped.fas

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.core.net.UriCompat
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.extfile.LogDispatcher
import com.galrifen.extfile.StorageFlag
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import java.io.File

object FileCompatAPI {

    /**
     * The handler is chosen from the target directory, not the source, so a plain target directory
     * that does not exist makes the copy return null.
     */
    suspend fun copyFileToDir(
        sourceFile: String,
        targetDirPath: String,
        name: String?,
        onProgress: (Long, Long) -> Unit
    ): String? {
        CommonUtils.logScopedInfo(
            "FileCompatAPI copyFileToDir sourceFile = $sourceFile targetDirPath = $targetDirPath name = $name"
        )
        return findHandler(targetDirPath)?.copyFileToDir(sourceFile, targetDirPath, name, onProgress)
    }

    suspend fun delete(filePath: String): Boolean {
        return findHandler(filePath)?.delete(filePath) ?: false
    }

    /**
     * Stops at the first path that fails and leaves the later paths alone; an empty list gives
     * true.
     */
    suspend fun delete(filePaths: List<String>): Boolean {
        CommonUtils.logScopedInfo("FileCompatAPI ->delete filePaths = $filePaths")
        return filePaths.all {
            return@all delete(it)

        }
    }

    /**
     * A plain path counts only if it exists and is readable, and the answer then comes from the
     * handler's isLocal check.
     */
    fun isSupported(filePath: String): Boolean {
        return findLocalHandler(filePath)?.isLocal(filePath) ?: false
    }


    /**
     * Stricter than findHandler, because a plain file must also be readable, not just exist.
     */
    private fun findLocalHandler(filePath: String): FasApi? {
        return if (CommonUtils.isDocumentUri(filePath)) {
            SAFFileAPI
        } else {
            val f = File(filePath)
            if (f.exists() && f.canRead()) FileAPI else null
        }
    }

    private fun findHandler(filePath: String): FasApi? {
        return if (CommonUtils.isDocumentUri(filePath)) {
            SAFFileAPI
        } else {
            if (File(filePath).exists()) FileAPI else null
        }
    }


    /**
     * Returns the handler's getCachedUrl result, or an empty string when findLocalHandler finds no
     * handler.
     */
    fun getMimeType(filePath: String): String {
        return findLocalHandler(filePath)?.getCachedUrl(filePath) ?: ""
    }

    suspend fun rename(oldFilePath: String, newFileName: String): String? {
        return findHandler(oldFilePath)?.rename(oldFilePath, newFileName)
    }

    fun uriToPath(uri: Uri): String? {
        val uriStr = UriCompat.toSafeString(uri)
        // The primary external storage root is the fallback when no volume name matches the URI
        // string.
        var path = Environment.getExternalStorageDirectory().absolutePath + File.separator

        // External storage roots are looked up once through hidden StorageManager APIs and then cached
        val extPaths = ExtFileHelper.cachedPaths?.toMutableList() ?: run {
            val context = CommonEnv.getContext()
            val flag = StorageFlag.SD
            val paths = ArrayList<String>()
            // Only API 21 and 22 and API 23 and up are probed; on older versions the list stays
            // empty.
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt == 21 || sdkInt == 22) {
                try {
                    val manager = context.getSystemService("storage") as StorageManager
                    val clazz = StorageManager::class.java
                    val getVolumeList = clazz.getDeclaredMethod("getVolumeList")
                    getVolumeList.isAccessible = true
                    val volumes = getVolumeList.invoke(manager) as Array<StorageVolume>
                    val pathField = Class.forName("android.os.storage.StorageVolume").getDeclaredField("mPath")
                    pathField.isAccessible = true
                    paths.addAll(volumes.mapNotNull { volume ->
                        val file = pathField.get(volume) as File
                        // On API 21 and 22 a volume is kept only if its directory exists and has
                        // at least one entry.
                        if (file.exists() && file.isDirectory && !file.listFiles().isNullOrEmpty()) {
                            file.absolutePath
                        } else {
                            null
                        }
                    })
                } catch (e: Exception) {
                    LogDispatcher.delegate?.error(
                        "ExtFileHelper",
                        "Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT}  reflection usb path error!!!!",
                        e
                    )
                }
            } else if (sdkInt >= 23) {
                try {
                    val manager = context.getSystemService("storage") as StorageManager
                    val getVolumes = StorageManager::class.java.getDeclaredMethod("getVolumes")
                    val volumeClazz = Class.forName("android.os.storage.VolumeInfo")
                    val pathField = volumeClazz.getDeclaredField("path")
                    val getDisk = volumeClazz.getDeclaredMethod("getDisk")
                    val flagsField = Class.forName("android.os.storage.DiskInfo").getField("flags")
                    for (volume in getVolumes.invoke(manager) as List<*>) {
                        val disk = getDisk.invoke(volume) ?: continue
                        val flags = flagsField.get(disk)
                        // On API 23 and up a volume is kept when its disk flags share a bit with
                        // the SD flag mask and its path is a readable directory; volumes without a
                        // disk are skipped.
                        if (flags is Int && (flags and flag.mask) != 0) {
                            val volumePath = pathField.get(volume)
                            if (volumePath is String) {
                                val file = File(volumePath)
                                if (file.exists() && file.isDirectory && file.canRead()) {
                                    paths.add(volumePath)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure partway through keeps the volumes already added.
                    LogDispatcher.delegate?.error(
                        "ExtFileHelper",
                        "Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT} reflection usb path error!!!!",
                        e
                    )
                }
            }
            // Stored even when empty or partial, so later calls reuse this list and do not probe
            // again.
            ExtFileHelper.cachedPaths = paths
            paths
        }
        CommonUtils.logScopedInfo("uriToPath extPaths = $extPaths")
        // Each root gives a marker made of its last path segment between a separator and a colon,
        // matched ignoring case; if several match, the last one wins. For example, root
        // /storage/VOL gives /VOL:.
        extPaths.forEach { extPath ->
            val id = File.separator + File(extPath).name + ":"
            if (id.isNotEmpty() && uriStr.contains(id, true)) {
                path = extPath + File.separator
            }
        }
        // For a string like x/VOL:a/b with root /storage/VOL, the first colon is at index 5, so
        // the result is /storage/VOL/a/b; no colon, or a colon only at index 0, gives null.
        return if (uriStr.indexOf(":") > 0) {
            path + uriStr.substring(uriStr.indexOf(":") + 1)
        } else {
            null
        }
    }


    /**
     * Strings that are not document URIs come back unchanged, while document URIs go through
     * uriToPath and may come back null.
     */
    fun resolvePath(uriStr: String): String? {
        var realPath: String? = uriStr
        if (CommonUtils.isDocumentUri(uriStr)) {
            val uri = Uri.parse(uriStr)
            realPath = uriToPath(uri)

        }
        return realPath

    }


}
