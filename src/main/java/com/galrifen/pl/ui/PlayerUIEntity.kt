/*
 * Wraps a VideoInfo for the player UI: every query forwards to a VideoInfo extension or field, and
 * lastPosition holds the playback position alongside it.
 */
package com.galrifen.pl.ui

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.getPlaySpeed
import com.galrifen.pl.ui.utils.getReferrer
import com.galrifen.pl.ui.utils.getYouTubeId
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import java.io.Serializable

/**
 * lastPosition is declared in the body, so equals, hashCode and copy ignore it; Java serialization
 * also needs the VideoInfo instance to be Serializable.
 */
data class PlayerUIEntity(
    val videoInfo: VideoInfo,
    var mediaSource: String? = null
) : Serializable {

    // 播放进度
    var lastPosition: Long = 0L

    // 是否可播放
    fun isPlayable(): Boolean = videoInfo.isNativeVideo()

    // 是否需要字幕
    fun isOnlineVideo(): Boolean = videoInfo.isNetworkVideo()

    fun getYoutubeId(): String? = videoInfo.getYouTubeId()

    // 获取显示的标题
    fun getDisplayTitle(): String? = videoInfo.getReferrer()

    fun isLocalFile(): Boolean = videoInfo.isCollection()

    // 是否为 Content Uri
    fun isContentUri(): Boolean = videoInfo.path?.startsWith("content://") == true

    // 获取播放地址
    fun getFilePath(): String = videoInfo.path!!

    // 获取播放比例
    fun getProgressRatio(): Float = videoInfo.getPlaySpeed()

    fun isYoutube(): Boolean = videoInfo.isYouTube()

    // 获取页面地址
    fun getPageUrl(): String? = videoInfo.getExtMapInfo()["key_ext_pageUrl"] as String?
}
