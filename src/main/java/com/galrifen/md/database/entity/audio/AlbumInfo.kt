/*
 * Groups an album's name, id and track count with an audio list that Room does not store.
 */
package com.galrifen.md.database.entity.audio

import androidx.room.Ignore

data class AlbumInfo(
    var name: String? = "<unknown>",
    var id: String? = null,
    var audioCount: Int? = null,
    @Ignore
    var audioList: List<AudioInfo>? = null
)
