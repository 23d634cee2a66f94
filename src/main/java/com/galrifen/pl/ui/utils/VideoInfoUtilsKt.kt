/*
 * Exposes per-video attributes kept as strings in VideoInfo's ext map under "key_ext_*" keys.
 * Getters cast the stored value and yield null, or a default, when it is absent or of another
 * type. Setters write through a cast to a mutable map without persisting. Only getVideoType saves
 * its computed value with VideoDataManager. VideoInfoUtils wraps a few getters so that a null
 * VideoInfo gives null or speed 1.
 */
@file:JvmName("VideoInfoUtilsKt")

package com.galrifen.pl.ui.utils

import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.ui.model.SiteInfo

fun VideoInfo.getHeader(): String? = getExtMapInfo()["key_ext_Header"] as? String

/**
 * An absent value gives 1f and "1.5" gives 1.5f. A stored non-numeric string makes toFloat throw.
 */
fun VideoInfo.getPlaySpeed(): Float = (getExtMapInfo()["key_ext_play_speed"] as? String)?.toFloat() ?: 1f

fun VideoInfo.getPageUrl(): String? = getExtMapInfo()["key_ext_pageUrl"] as? String

fun VideoInfo.getReferrer(): String? = getExtMapInfo()["key_ext_referrer"] as? String

fun VideoInfo.getOriginalPath(): String? = getExtMapInfo()["key_ext_original_path"] as? String

fun VideoInfo.getParseFid(): String? = getExtMapInfo()["key_ext_parseFid"] as? String

fun VideoInfo.isNetworkVideo(): Boolean = getVideoType() == 2

fun VideoInfo.isNativeVideo(): Boolean = getVideoType() == 0

fun VideoInfo.isYouTube(): Boolean = getVideoType() == 1

fun VideoInfo.isCollection(): Boolean = collectionInfo != null

fun VideoInfo.isMediaVideo(): Boolean = !mediaId.isNullOrEmpty()

/**
 * The type is computed once and cached as a string. A stored value that does not parse as an Int
 * is treated as absent and overwritten.
 */
fun VideoInfo.getVideoType(): Int {
    val type = (getExtMapInfo()["key_ext_video_type"] as? String)?.toIntOrNull()
    if (type == null) {
        // 1: YouTube, 2: streamed over a network protocol, 0: native file
        val videoType = when {
            // The YouTube test runs first, so a YouTube URL starting with "https" gets 1 rather
            // than 2.
            path.isYouTubePath() -> 1
            path.isLocalPath() -> 2
            else -> 0
        }
        getExtMapInfo()["key_ext_video_type"] = videoType.toString()
        // Persists the whole ext map, so later calls, and any pending setter changes, are saved
        // along with the type.
        VideoDataManager.updateVideoExt(id, getExtMapInfo())
        return videoType
    }
    return type
}

fun String?.isYouTubePath(): Boolean =
    CommonUtils.isYouTubeUrl(this) || CommonUtils.isYouTubeShortUrl(this)

/**
 * Malformed JSON is printed and null is returned, the same as when no entry exists.
 */
fun VideoInfo.getSiteInfo(): SiteInfo? {
    getExtMapInfo()["key_ext_site_info"]?.let {
        try {
            return JsonUtils.fromJson(it, SiteInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return null
}

fun VideoInfo.setSiteInfo(siteInfo: SiteInfo?) {
    if (siteInfo != null) {
        // Clears the icon on the caller's object before serialising, so the stored JSON never
        // carries it.
        siteInfo.icon = null
    }
    (getExtMapInfo() as MutableMap<String, String?>)["key_ext_site_info"] = JsonUtils.toJson(siteInfo)
}

fun VideoInfo.getYouTubeId(): String? =
    (getExtMapInfo() as MutableMap<String, String?>).getOrPut("key_ext_youtube_id") {
        CommonUtils.extractYoutubeId(path)
    } as? String

fun VideoInfo.setPageUrl(pageUrl: String?) {
    (getExtMapInfo() as MutableMap<String, String?>)["key_ext_pageUrl"] = pageUrl
}

fun VideoInfo.setReferrer(referrer: String?) {
    (getExtMapInfo() as MutableMap<String, String?>)["key_ext_referrer"] = referrer
}

fun VideoInfo.setParseFid(parseFid: String?) {
    (getExtMapInfo() as MutableMap<String, String?>)["key_ext_parseFid"] = parseFid
}

fun VideoInfo.setHeader(header: String?) {
    (getExtMapInfo() as MutableMap<String, String?>)["key_ext_Header"] = header
}

/**
 * Nullable-argument entry points: a null videoInfo gives null, and speed falls back to 1f.
 */
object VideoInfoUtils {
    fun getHeader(videoInfo: VideoInfo?): String? = videoInfo?.getHeader()

    fun getReferrer(videoInfo: VideoInfo?): String? = videoInfo?.getReferrer()

    fun getSpeed(videoInfo: VideoInfo?): Float = videoInfo?.getPlaySpeed() ?: 1f
}
