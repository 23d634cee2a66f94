/*
 * Models one row of a multi-type video list, whose kind is given by itemType. It has a selection
 * flag, an expanded flag and an optional ad. Equality checks itemType first, then the videos, or
 * the ad or title when either video is missing.
 */
package com.galrifen.player.bean.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.ad.AdInfo

class VideoListItem(
    @JvmField var itemType: Int,
    var title: String,
    var video: VideoInfo?,
    expanded: Boolean,
    var isSelect: Boolean,
    var position: Int,
    var duration: Long
) : MultiItemEntity, Selectable {
    override fun getItemType() = itemType
    var isHeader = false
    var isExpanded = expanded
    var ad: AdInfo? = null
    override fun isSelected(): Boolean {
        // Rows of type -2 never report as selected, whatever isSelect holds.
        return if (itemType == -2) {
            false
        } else {
            isSelect
        }
    }

    override fun setSelected(select: Boolean) {
        isSelect = select
    }

    fun isFolderType() = itemType == 0 || itemType == 1

    override fun equals(other: Any?): Boolean {
        if (other !is VideoListItem) return false
        return if (itemType == other.itemType) {
            // Without videos on both sides, ad items compare by ad, others by title.
            (if (video == null || other.video == null) {
                (if (itemType == -1) ad else title) == (if (other.itemType == -1) other.ad else other.title)
            } else {
                video == other.video
            })
        } else false
    }

    /**
     * Returns only itemType, which stays consistent with equals because equal items always share a
     * type.
     */
    override fun hashCode(): Int {
        return itemType
    }
}
