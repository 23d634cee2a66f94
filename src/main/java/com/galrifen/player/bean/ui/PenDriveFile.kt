/*
 * Pairs an optional pen drive folder, video record and audio record in one value, and each of them
 * defaults to null.
 */
package com.galrifen.player.bean.ui

import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.impl.PenDriveFolder

data class PenDriveFile(
    val folder: PenDriveFolder? = null,
    val videoInfo: VideoInfo? = null,
    val audioInfo: AudioInfo? = null
)
