/*
 * Describes a subfolder by an optional path, name, item count, modified time and VideoInfo, with
 * equality over all five fields. Any field may be null, and hashCode maps a null field to 0, so
 * folders whose null fields line up still hash alike.
 */
package com.galrifen.player.bean.ui

import com.galrifen.md.database.entity.video.VideoInfo

class UiSonFolder(
        var path: String? = null,
        var name: String? = null,
        var itemCount: Int? = null,
        var modifiedTime: Long? = null,
        var uiVideoInfo: VideoInfo? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiSonFolder) return false

        return path == other.path
                && name == other.name
                && itemCount == other.itemCount
                && modifiedTime == other.modifiedTime
                && uiVideoInfo == other.uiVideoInfo
    }

    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (itemCount?.hashCode() ?: 0)
        result = 31 * result + (modifiedTime?.hashCode() ?: 0)
        // The nested video is compared and hashed through VideoInfo's own equals and hashCode.
        result = 31 * result + (uiVideoInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UISonFolder(path=$path, name=$name, itemCount=$itemCount, modifiedTime=$modifiedTime, uiVideoInfo=$uiVideoInfo)"
    }

}
