/*
 * Finds mounted USB volumes by reading hidden StorageManager and VolumeInfo members through
 * reflection. It retries with exponential backoff until the count of accepted volumes matches the
 * count of attached USB devices. Each USB volume's type and readability decide whether it is kept,
 * and one analytics event is sent per USB volume on every pass. The callback gets the growing list
 * after each accepted volume and once more at the end, even after a reflection failure.
 */
package com.galrifen.md.pendrive.impl

import android.os.Build
import android.os.storage.StorageManager
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.publish.PublishHostLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.io.File

internal suspend fun CoroutineScope.usbScanCoroutine(callback: (List<PenDriveDevice>) -> Unit) {
    val list = ArrayList<PenDriveDevice>()

    // Below API 23 nothing is scanned, and the callback gets an empty list once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        callback(list)
        return
    }
    try {
        // At most seven passes run, for retry values 0 through 6.
        var retry = 0
        // 直到每个已连接的 USB 设备都找到对应的卷为止，按指数退避重试
        while ((list.size) != (PenDriveManager.usbManager.deviceList.size) && retry < 7 && isActive) {
            if (retry > 0) {
                // Waits 2^retry seconds before each repeat: 2 s before the second pass, up to 64 s
                // before the seventh, or 126 s in all.
                delay(Math.pow(2.0, retry.toDouble()).toLong() * 1000L)
            }
            // Each pass rebuilds from scratch, so the same list object handed to the callback
            // earlier is emptied here.
            list.clear()

            // Hidden members are looked up on every pass; if any is missing, the exception ends
            // the loop and is logged below.
            val getVolumesInvoker = StorageManager::class.java.getDeclaredMethod("getVolumes")
            val volumeInfoClass = Class.forName("android.os.storage.VolumeInfo")
            val getDiskInvoker = volumeInfoClass.getDeclaredMethod("getDisk")
            val fsUuidField = volumeInfoClass.getDeclaredField("fsUuid")
            val fsLabelField = volumeInfoClass.getField("fsLabel")
            val fsTypeField = volumeInfoClass.getDeclaredField("fsType")
            val pathField = volumeInfoClass.getDeclaredField("path")
            val flagsField = Class.forName("android.os.storage.DiskInfo").getField("flags")

            @Suppress("UNCHECKED_CAST")
            (getVolumesInvoker(PenDriveManager.storageManager) as List<*>).forEach { volumeInfo ->
                val disk = getDiskInvoker(volumeInfo) ?: return@forEach

                val flags = flagsField.get(disk)
                if (flags is Int) {
                    @Suppress("NAME_SHADOWING")
                    val flags = flags as Number
                    // 磁盘标志位 8 表示 USB 磁盘
                    if ((flags.toInt() and 8) != 0) {
                        val fsUuid = fsUuidField.get(volumeInfo)
                        val fsLabel = fsLabelField.get(volumeInfo)
                        val pathFile = when (val path = pathField.get(volumeInfo)) {
                            is String -> File(path as String)
                            else -> null
                        }
                        val fsType = fsTypeField[volumeInfo]
                        val isAccess = pathFile != null && pathFile.exists()
                                && pathFile.isDirectory && pathFile.canRead()
                        // Order matters: a readable mount reports "read" even when its type is
                        // also supported.
                        val state = when {
                            isAccess -> "read"
                            fsType is String &&
                                    PenDriveManager.isSupportedFileSystem(fsType) -> "format"
                            fsType == null -> "no_type"
                            else -> "other"
                        }
                        PublishHostLocator.getHostBuilder("usb_scan")
                            .put("state", fsType as? String ?: "")
                            .put("reason", state).report()
                        // Kept when the type is unknown, the type is supported, or the mount is
                        // readable; only the "other" case is dropped.
                        if (fsType == null
                            || fsType is String && PenDriveManager.isSupportedFileSystem(fsType)
                            || isAccess
                        ) {
                            // Volumes without a String UUID are dropped even when accepted; a
                            // missing or empty label falls back to "USB drive".
                            if (fsUuid is String) {
                                list.add(
                                    PenDriveDevice(
                                        CommonEnv.getContext(),
                                        fsUuid,
                                        if (fsLabel is String && fsLabel.isNotEmpty()) fsLabel else "USB drive",
                                        System.currentTimeMillis(),
                                        pathFile,
                                        fsType as? String
                                    )
                                )
                                callback(list)
                            }
                        }
                    }
                }
            }
            retry++
        }
    } catch (e: Exception) {
        c.logError("xmedia", "reflection pen drive path error!!!!", e)
    }
    // Delivers the last pass's list, which is empty if reflection failed before anything was
    // added.
    callback(list)
}
