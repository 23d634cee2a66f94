/*
 * Room query result holding an AudioInfo and its PlaylistCrossRef, both read as embedded columns.
 */
package com.galrifen.md.database.entity.audio

import androidx.room.Embedded
import com.galrifen.md.database.entity.PlaylistCrossRef

data class AudioInfoAndPlayListCrossRef(
    @Embedded val audioInfo: AudioInfo,
    @Embedded val playlistAudioCrossRef: PlaylistCrossRef
)
