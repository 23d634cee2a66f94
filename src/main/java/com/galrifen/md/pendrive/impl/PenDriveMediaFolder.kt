/*
 * Result of listing one drive folder: the folder, its direct subfolders, its video and audio
 * entries, and an optional extra value (null by default).
 */
package com.galrifen.md.pendrive.impl

import androidx.documentfile.provider.DocumentFile
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo

data class PenDriveMediaFolder(
    val originFolder: DocumentFile,
    val listFolders: List<PenDriveFolder>,
    val videoInfo: List<VideoInfo>,
    val audioInfo: List<AudioInfo>,
    val ext: Any? = null
)
