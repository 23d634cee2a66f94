/*
 * Links a stored audio track to a video id, with at most one row per track, removed along with the
 * track's row; addDate defaults to creation time in milliseconds.
 */
package com.galrifen.player.music.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    primaryKeys = ["audioId"],
    foreignKeys = [
        ForeignKey(
            entity = AudioInfo::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("audioId"),
            onDelete = ForeignKey.CASCADE
        )
    ])
data class Mp3ConvertInfo(
    var videoId: String,
    val audioId: Long,
    var addDate: Long = System.currentTimeMillis()
)
