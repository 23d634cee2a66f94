/*
 * Wraps an optional Playlist with mutable row state for a multi-type list, and reports the mutable
 * type field as its item type.
 */
package com.galrifen.player.music.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.md.database.entity.Playlist
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.music.data.UIAudioRepository

class UIPlaylist(
    var playlist: Playlist? = null
) : MultiItemEntity {

    var audioCount: Int = 0
    var isSelected: Boolean = false
    var isPlaying: Boolean = false
    var adObject: AdInfo? = null
    var type: Int = 0

    override fun getItemType(): Int {
        return type
    }

    /**
     * Returns an empty string when the playlist or its cover is null; otherwise returns the cover
     * passed through the repository's trimCustomCover.
     */
    fun getRealCover() = playlist?.cover?.let { cover ->
        UIAudioRepository.instance.trimCustomCover(cover)
    } ?: ""

    companion object
}
