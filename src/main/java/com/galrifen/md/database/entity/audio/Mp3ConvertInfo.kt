/*
 * Room entity linking an audio to the videoId it came from.
 */
package com.galrifen.md.database.entity.audio

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Keyed on audioId, so there is one row per audio; deleting the parent AudioInfo removes this row.
 */
@Entity(
    tableName = "mp3_convert_info",
    primaryKeys = ["audioId"],
    foreignKeys = [ForeignKey(
        entity = AudioInfo::class,
        parentColumns = ["id"],
        childColumns = ["audioId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class Mp3ConvertInfo(
    var videoId: String,
    val audioId: String,
    var addDate: Long = System.currentTimeMillis()
)
