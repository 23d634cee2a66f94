/*
 * Turns audio or video folder records into transfer groups, dropping files whose path is a
 * document URI and returning null when none remain.
 */
@file:JvmName("TransferFileGroupKt")

package com.galrifen.player.transfer.entity

import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.video.VideoFolderInfo
import java.io.File

fun AudioFolderInfo.toTransferFileGroup(): TransferFileGroup? {
    // The file list and each file's path must be non-null, or !! throws a NullPointerException.
    val filesList = audioInfoList!!.map {
        if (!CommonUtils.isDocumentUri(it.path!!)) it.toTransferFile() else null
    }.filterNotNull().toList()
    // The group takes the folder's last path segment as its name, e.g. "/sdcard/Music/Jazz" gives
    // "Jazz".
    return if (filesList.isNotEmpty()) TransferFileGroup(File(path!!).name, filesList) else null
}

fun VideoFolderInfo.toTransferFileGroup(): TransferFileGroup? {
    val filesList = videoInfoList!!.map {
        if (!CommonUtils.isDocumentUri(it.path!!)) it.toTransferFile() else null
    }.filterNotNull().toList()
    return if (filesList.isNotEmpty()) TransferFileGroup(File(path!!).name, filesList) else null
}
