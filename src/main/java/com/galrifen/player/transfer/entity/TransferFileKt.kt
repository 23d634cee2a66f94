/*
 * Converts stored audio and video records into transfer files, and transfer files into the SDK's
 * protocol type.
 */
@file:JvmName("TransferFileKt")

package com.galrifen.player.transfer.entity

import com.galrifen.base.utils.JsonUtils
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.elvino.file.transfer.protocol.TransferFile as SdkTransferFile

fun AudioInfo.toTransferFile(): TransferFile {
    // Audio is tagged 1, and a null title or path becomes an empty string; durationTime is stored
    // as length.
    return TransferFile(1, title ?: "", path ?: "", size, durationTime)
}

fun VideoInfo.toTransferFile(): TransferFile {
    return TransferFile(0, title ?: "", path ?: "", size, durationTime)
}

fun TransferFile.toSdkTransferFile(): SdkTransferFile {
    // Local video (0) and audio (1) map to the SDK's type codes; anything else is 4
    val type = when (fileType) {
        0 -> 1
        1 -> 2
        else -> 4
    }
    // The whole entity also travels as JSON, e.g. an audio file (fileType 1) is sent as SDK type
    // 2.
    return SdkTransferFile(path, name, size, type, JsonUtils.toJson(this))
}
