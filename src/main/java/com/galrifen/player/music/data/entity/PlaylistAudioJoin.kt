/*
 * Join row that places an audio track in a playlist; the composite key allows each track once per
 * playlist, and deleting either parent removes the row.
 */
package com.galrifen.player.music.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    primaryKeys = ["playlistId", "audioId"],
    foreignKeys = [
        ForeignKey(
            entity = Playlist::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("playlistId"),
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = AudioInfo::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("audioId"),
            onDelete = ForeignKey.CASCADE)
    ])
class PlaylistAudioJoin @JvmOverloads constructor(
    val playlistId: Long,
    val audioId: Long,
    var addDate: Long = System.currentTimeMillis()
) {
    // Not a constructor argument, so it starts at 0 until set.
    var playOrder: Int = 0
}
