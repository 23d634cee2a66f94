/*
 * Lists the immediate children of one drive folder without recursing, sorting them by file-name
 * suffix into video entries, audio entries and subfolders.
 */
package com.galrifen.md.pendrive.scanner

import androidx.documentfile.provider.DocumentFile
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaConfig as MediaExtensions
import com.galrifen.md.constant.MediaType
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.impl.PenDriveFolder
import com.galrifen.md.pendrive.impl.PenDriveMediaFolder
import com.galrifen.md.utils.MediaInfoFactory

object FolderScanner {

    /**
     * 获取视频递归扫描的最大深度
     */
    private val mVideoMaxDepth: Int = MediaConfig.getMaxDepth(MediaType.VIDEO)

    /**
     * Suffix checks run before the directory check, so each child lands in at most one list; every
     * created media entry is flagged as coming from the pen drive.
     */
    fun scanFolder(documentFile: DocumentFile): PenDriveMediaFolder {
        val resultVideos = ArrayList<VideoInfo>()
        val resultAudio = ArrayList<AudioInfo>()
        val resultFolder = ArrayList<PenDriveFolder>()
        val files = documentFile.listFiles()
        for (file in files) {
            val name = file.name.orEmpty()
            if (MediaConfig.hasSuffix(name, MediaExtensions.videoExtensions)) {
                val videoInfo = MediaInfoFactory.createVideoInfo(file, name)
                videoInfo.isPenDeviceVideo = true
                resultVideos.add(videoInfo)
            } else if (MediaConfig.hasSuffix(name, MediaExtensions.audioExtensions)) {
                val audioInfo = MediaInfoFactory.createAudioInfo(file, name)
                audioInfo.isPenDeviceAudio = true
                resultAudio.add(audioInfo)
            } else if (file.isDirectory) {
                // Subfolders are recorded without being opened; going deeper means calling
                // scanFolder on each of them.
                resultFolder.add(
                    PenDriveFolder(file, 0, name)
                )
            }
        }
        // The extra value is left at its null default.
        return PenDriveMediaFolder(documentFile, resultFolder, resultVideos, resultAudio)
    }
}
