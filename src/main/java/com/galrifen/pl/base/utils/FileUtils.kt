/*
 * Formats byte counts with decimal units, reports total and free storage in decimal gigabytes, and
 * writes a file or a directory's contents into a zip archive. Storage queries use
 * StorageStatsManager on API 26 and up, and fall back to File figures on older versions or on any
 * exception. Zipping recurses through addToZip, which builds entry paths as it descends. The
 * FileUtils object forwards to these top-level functions.
 */
package com.galrifen.pl.base.utils

import android.app.usage.StorageStatsManager
import android.os.Build
import android.os.storage.StorageManager
import com.galrifen.bs.AppGlobals
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun formatRatio(
    fileSize: Long,
    sizeUnit: Long
): String {
    // "#.##" keeps at most two decimals, drops trailing zeros and uses the default locale's
    // separator: 1536000 over 1000000 is 1.536 and prints "1.54".
    val formatter = DecimalFormat("#.##")
    val ratio = fileSize.toDouble() / sizeUnit
    return formatter.format(ratio)
}

fun formatRatioDecimal(
    fileSize: Long,
    sizeUnit: Long
): String {
    val formatter = DecimalFormat("#.##")
    val ratio = fileSize.toDouble() / sizeUnit
    return formatter.format(ratio)
}

fun formatSize(fileSize: Long): String {
    return when {
        // Thresholds are powers of 1000: 999 gives "999B", 1000 gives "1KB" and 1234567 gives
        // "1.23MB".
        fileSize >= 1000000000 -> "${formatRatio(fileSize, 1000000000)}GB"
        fileSize >= 1000000 -> "${formatRatio(fileSize, 1000000)}MB"
        fileSize >= 1000 -> "${formatRatio(fileSize, 1000)}KB"
        else -> "${fileSize}B"
    }
}

fun formatSizeUnits(fileSize: Long): String {
    return when {
        fileSize >= 1000000000 -> "${formatRatioDecimal(fileSize, 1000000000)}GB"
        fileSize >= 1000000 -> "${formatRatioDecimal(fileSize, 1000000)}MB"
        fileSize >= 1000 -> "${formatRatioDecimal(fileSize, 1000)}KB"
        else -> "${fileSize}B"
    }
}

/**
 * Rounds the total space up to the next power of two (up to 512) times a power of 1000.
 */
fun getUnitBase(file: File): Long {
    val totalBytes = file.totalSpace
    var unitBase = 1L
    var multiplier = 1L
    while (true) {
        val totalUnit = unitBase * multiplier
        // Candidates run from 1 to 512 by doubling, then from 1000 to 512000, and so on.
        // 60,000,000,000 bytes returns 64,000,000,000, while 600,000,000,000 exceeds
        // 512,000,000,000 and returns 1,000,000,000,000; a total of 0 returns 1.
        if (totalUnit >= totalBytes) {
            return totalUnit
        }
        unitBase = unitBase shl 1
        if (unitBase > 512) {
            multiplier *= 1000
            unitBase = 1
        }
    }
}

fun getTotalStorageGb(file: File): Float {
    val totalBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val storageManager =
                AppGlobals.context.getSystemService(StorageManager::class.java)
            val storageStatsManager =
                AppGlobals.context.getSystemService(StorageStatsManager::class.java)
            val volume = storageManager.getUuidForPath(file)
            // This is the total of the volume holding the file; any exception falls back to the
            // rounded totalSpace from getUnitBase.
            storageStatsManager.getTotalBytes(volume)
        } catch (e: Exception) {
            e.printStackTrace()
            getUnitBase(file)
        }
    } else {
        getUnitBase(file)
    }
    // Bytes become decimal gigabytes, so 64,000,000,000 gives 64.0.
    return totalBytes / (1000f * 1000f * 1000f)
}

fun getFreeStorageGb(file: File): Float {
    val freeBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val storageManager =
                AppGlobals.context.getSystemService(StorageManager::class.java)
            val storageStatsManager =
                AppGlobals.context.getSystemService(StorageStatsManager::class.java)
            val volume = storageManager.getUuidForPath(file)
            storageStatsManager.getFreeBytes(volume)
        } catch (e: Exception) {
            e.printStackTrace()
            file.usableSpace
        }
    } else {
        file.usableSpace
    }
    return freeBytes / (1000f * 1000f * 1000f)
}

/**
 * 压缩方法：使用 java.util.zip 中的 ZipOutputStream 类
 */
fun zipFile(sourcePath: String, zipPath: String) {
    var zipOut: ZipOutputStream? = null
    try {
        val zipFile = File(zipPath)
        val file = File(sourcePath)
        zipOut = ZipOutputStream(FileOutputStream(zipFile))
        // A single file becomes one root entry named after it. For a directory, only its children
        // are added, so "logs" holding "a.txt" and "sub/b.txt" yields entries "a.txt" and
        // "sub/b.txt". A missing source yields an empty archive.
        if (file.isFile) {
            addToZip(zipOut, file, "")
        } else {
            file.listFiles()?.forEach { addToZip(zipOut, it, "") }
        }
    } catch (e: IOException) {
        // IOExceptions are printed and not rethrown, so the caller gets no failure signal.
        e.printStackTrace()
    } finally {
        try {
            zipOut?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun addToZip(zipOut: ZipOutputStream, file: File, parentPath: String) {
    var fis: FileInputStream? = null
    try {
        // Only files produce entries, so an empty directory adds nothing to the archive.
        if (!file.isDirectory) {
            val buffer = ByteArray(4096)
            fis = FileInputStream(file)
            zipOut.putNextEntry(ZipEntry(parentPath + file.name))
            var length = fis.read(buffer)
            while (length != -1) {
                zipOut.write(buffer, 0, length)
                length = fis.read(buffer)
            }
            zipOut.closeEntry()
        } else {
            // Each level appends "name/" to the prefix, so nesting in the archive follows the
            // directory tree.
            file.listFiles()?.forEach { addToZip(zipOut, it, parentPath + file.name + "/") }
        }
    } catch (e: IOException) {
        // Catching here lets the remaining siblings still be added after one file fails.
        e.printStackTrace()
    } finally {
        try {
            fis?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/** The callers' `FileUtils.x(...)` form of the functions above. */
object FileUtils {
    /**
     * The full name is needed because, inside this object, the bare name would resolve to this
     * member and call itself.
     */
    fun formatSize(fileSize: Long) = com.galrifen.pl.base.utils.formatSize(fileSize)
    fun formatFileSize(fileSize: Long) = com.galrifen.pl.base.utils.formatSize(fileSize)
    fun formatProgressSize(fileSize: Long) = formatSizeUnits(fileSize)
    fun getTotalStorageGb(file: File) = com.galrifen.pl.base.utils.getTotalStorageGb(file)
    fun getFreeStorageGb(file: File) = com.galrifen.pl.base.utils.getFreeStorageGb(file)
    fun zipFile(sourcePath: String, zipPath: String) = com.galrifen.pl.base.utils.zipFile(sourcePath, zipPath)
    fun zip(sourcePath: String, zipPath: String) = com.galrifen.pl.base.utils.zipFile(sourcePath, zipPath)
}
