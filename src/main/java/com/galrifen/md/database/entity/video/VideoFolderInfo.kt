/*
 * Video folder summary identified by its path alone; the @Ignore fields sit outside the
 * constructor and are left out of Room mapping.
 */
package com.galrifen.md.database.entity.video

import androidx.room.Ignore

/**
 * 视频文件夹
 */
data class VideoFolderInfo(
    var id: String = "",
    var videoCount: Int = 0,
    var path: String? = null,
    var newCount: Int = 0
) {
    @Ignore
    var isNoMedia: Boolean = false

    @Ignore
    var isHidden: Boolean = false

    @Ignore
    var videoInfoList: List<VideoInfo>? = null

    override fun equals(other: Any?): Boolean {
        return if (other is VideoFolderInfo) {
            // Folders with the same path are equal even when their id or counts differ.
            other.path == path
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return path?.hashCode() ?: super.hashCode()
    }

    override fun toString(): String {
        // Written out so the @Ignore fields appear, since the data-class toString covers only
        // constructor properties.
        return "VideoFolderInfo(id='$id', videoCount=$videoCount, path=$path, isNoMedia=$isNoMedia, isHidden=$isHidden, newCount=$newCount, videoInfoList=$videoInfoList)"
    }
}
