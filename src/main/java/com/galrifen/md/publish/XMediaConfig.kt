/*
 * Holds the media module's settings: a reporting percentage plus separate video and audio scan
 * settings, each built from defaults that can be overridden by named arguments.
 */
package com.galrifen.md.publish

import com.galrifen.md.constant.MediaConfig as MediaExtensions
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.migrate.LegacyMigrateSource
import com.galrifen.md.migrate.MigrateSource

data class XMediaConfig(
    val reportPercent: Int,
    val videoConfig: VideoConfig,
    val audioConfig: AudioConfig
) {
    /**
     * Both subclasses pass their type-specific ignore list up, so defaultIgnoreFolderList always
     * equals defaultIgnoreVideoFolderList or defaultIgnoreAudioFolderList.
     */
    open class BaseConfig(val defaultIgnoreFolderList: List<String>)
    /**
     * Defaults sort by creation time, newest first, and scan up to depth 6; the accepted suffixes
     * are copied from the shared video extension constant into a list.
     */
    data class VideoConfig(
        val defaultSortType: SortType = SortType.CREATE_TIME,
        val defaultIsDesc: Boolean = true,
        val defaultMaxDepth: Int = 6,
        val defaultIgnoreScanDirNum: Int = 100,
        val defaultIsIgnoreHide: Boolean = true,
        val defaultIgnoreNoMedia: Boolean = true,
        val defaultFocusFolderPath: List<String> = listOf(),
        val defaultIgnoreHideFolder: List<String> = listOf(),
        val onVideoNoExistListener: ((List<VideoInfo>) -> Unit)? = null,
        val onMigrateListener: LegacyMigrateSource? = null,
        val fileSuffixList: List<String> = MediaExtensions.videoExtensions.toList(),
        val videoGlideFilter: ((String) -> Boolean)? = null,
        val notWatchedSecond: Int = 0,
        val defaultIgnoreVideoFolderList: List<String> = listOf()
    ) : BaseConfig(defaultIgnoreVideoFolderList)

    /**
     * Shares the video defaults for sorting, depth and hidden-file handling, but adds
     * defaultIgnoreSecondDuration of 60 and takes a MigrateSource instead of the legacy migration
     * type.
     */
    data class AudioConfig(
        val defaultSortType: SortType = SortType.CREATE_TIME,
        val defaultIsDesc: Boolean = true,
        val defaultMaxDepth: Int = 6,
        val defaultIgnoreScanDirNum: Int = 100,
        val defaultIsIgnoreHide: Boolean = true,
        val defaultIgnoreNoMedia: Boolean = true,
        val defaultIgnoreSecondDuration: Long = 60L,
        val defaultIgnoreHideFolder: List<String> = listOf(),
        val onAudioNoExistListener: ((List<AudioInfo>) -> Unit)? = null,
        val onAudioMigrateListener: MigrateSource? = null,
        val fileSuffixList: List<String> = MediaExtensions.audioExtensions.toList(),
        val defaultIgnoreAudioFolderList: List<String> = listOf()
    ) : BaseConfig(defaultIgnoreAudioFolderList)
}
