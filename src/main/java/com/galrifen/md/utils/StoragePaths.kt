/*
 * Classifies path strings as content URIs, stream or http URLs, or existing files, and finds
 * mounted storage volume paths. The volume lookup uses reflection on hidden StorageManager
 * members. On API 23 and later it filters volumes by disk flags; on API 21–22 it lists non-empty
 * volumes other than the primary external storage. On other versions below 23 it finds nothing. A
 * lookup for the USB flag also replaces the shared storagePaths list, which keeps that result
 * until the next such lookup.
 */
package com.galrifen.md.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.galrifen.extfile.ExtFileHelper
import java.io.File

/**
 * Storage path utilities.
 *
 * Functions:
 * - isContentUri(path) / isRegularFile / isPathValid / isHttpUrl
 * - getParentPath(path)
 * - buildDocumentFile(context, path)
 * - getStorageVolumePaths(context, storageState)
 */
object StoragePaths {

    /** 最近一次查询到的 USB 存储卷路径 */
    @JvmField
    var storagePaths: List<String> = mutableListOf()

    @JvmStatic
    fun isContentUri(path: String?): Boolean {
        // The scheme match is case-sensitive, unlike isStreamPath.
        if (path.isNullOrEmpty()) return false
        return path.startsWith("content://")
    }

    @JvmStatic
    fun isRegularFile(file: File): Boolean {
        // Directories and missing paths both give false.
        return file.exists() && file.isFile
    }

    @JvmStatic
    fun isPathValid(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) return false
        return File(filePath).exists()
    }

    @JvmStatic
    fun isStreamPath(path: String?): Boolean = listOf("rtsp://", "rtmp://", "mms://", "udp://").any { path?.startsWith(it, true) == true }

    fun isHttpUrl(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return path.startsWith("http://") || path.startsWith("https://")
    }

    /**
     * 获取父目录路径。
     */
    @JvmStatic
    fun getParentPath(path: String): String {
        // Uses the platform separator; "/a/b/c.mp4" gives "/a/b", while both "c.mp4" and "/x" give
        // "".
        val lastSep = path.lastIndexOf(File.separatorChar)
        if (lastSep < 0) return ""
        return path.substring(0, lastSep)
    }

    /**
     * 将存储路径字符串转换为 DocumentFile：普通文件用 fromFile，否则按 tree URI 解析。
     */
    @JvmStatic
    fun buildDocumentFile(context: Context, path: String): DocumentFile? {
        return try {
            val file = File(path)
            // Only an existing regular file takes fromFile; directories and missing paths are
            // parsed as tree URIs, and any exception is logged and yields null.
            if (file.isFile) {
                DocumentFile.fromFile(file)
            } else {
                DocumentFile.fromTreeUri(context, Uri.parse(path))
            }
        } catch (e: Exception) {
            c.logError("xmedia", "pendrive buildDocumentFile error", e)
            null
        }
    }

    /**
     * 获取匹配磁盘标志的存储卷路径；查询 USB 时同步写入 storagePaths 缓存。
     */
    @JvmStatic
    fun getStorageVolumePaths(context: Context, storageState: Int): List<String> {
        val volumes = ArrayList<String>()

        // API 21 and 22 take the else branch; other versions scan only from API 23 upward, so
        // earlier versions return an empty list.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP &&
            Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

                    // A missing hidden member throws here, and the catch below logs it and returns
                    // whatever was collected so far.
                    val getVolumes = StorageManager::class.java.getDeclaredMethod("getVolumes")
                    val volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo")
                    val field = volumeInfoClazz.getDeclaredField("path")
                    val getDisk = volumeInfoClazz.getDeclaredMethod("getDisk")
                    val diskInfoClazz = Class.forName("android.os.storage.DiskInfo")
                    val getFlags = diskInfoClazz.getField("flags")

                    @Suppress("UNCHECKED_CAST")
                    val objects = getVolumes.invoke(storageManager) as List<Any?>

                    objects.forEach { volumeInfo ->
                        val diskInfo = getDisk.invoke(volumeInfo) ?: return@forEach
                        val flags = getFlags.get(diskInfo)
                        // A volume is kept when its disk flags share any bit with storageState,
                        // e.g. flags 12 and storageState 4 give 4.
                        if (flags is Int && (flags and storageState) != 0) {
                            val value = field.get(volumeInfo)
                            if (value is String) {
                                val volFile = File(value)
                                // Only paths that exist as readable directories are added.
                                if (volFile.exists() && volFile.isDirectory && volFile.canRead()) {
                                    volumes.add(value)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    c.logError("xmedia", "Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT} reflection usb path error!!!!", e)
                }
            }
        } else {
            try {
                val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val getVolumeList = StorageManager::class.java.getDeclaredMethod("getVolumeList").apply {
                    isAccessible = true
                }
                @Suppress("UNCHECKED_CAST")
                val volumes2 = getVolumeList.invoke(storageManager) as Array<StorageVolume>

                val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                val mPath = storageVolumeClazz.getDeclaredField("mPath").apply {
                    isAccessible = true
                }

                // A volume is kept only when its directory has at least one entry and is not a
                // prefix of the primary external storage path, which drops the primary volume
                // itself.
                val validVolumes = volumes2.mapNotNull { volume ->
                    val file = mPath.get(volume) as File
                    if (file.exists() && file.isDirectory && file.listFiles()?.isNotEmpty() == true &&
                        !ExtFileHelper.externalStoragePath().startsWith(file.absolutePath)) {
                        file.absolutePath
                    } else null
                }
                volumes.addAll(validVolumes)
            } catch (e: Exception) {
                c.logError("xmedia", "Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT}  reflection usb path error!!!!", e)
            }
        }

        // 8 = DiskInfo 的 USB 标志
        if (storageState == 8) {
            // The cache is replaced rather than merged, even with an empty list after a reflection
            // failure.
            storagePaths = volumes
        }

        return volumes
    }
}
