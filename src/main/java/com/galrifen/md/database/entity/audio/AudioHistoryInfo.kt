/*
 * Room row in audio_history_info recording when an audio item was played, one row per audio id.
 */
package com.galrifen.md.database.entity.audio

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "audio_history_info")
data class AudioHistoryInfo(
    @PrimaryKey
    var audioId: String,
    @ColumnInfo(name = "play_time")
    var playTime: Long = System.currentTimeMillis()
) {
    /**
     * One-argument form that stamps the current time, callable from Java, where Kotlin default
     * arguments are not visible.
     */
    constructor(audioId: String) : this(audioId, System.currentTimeMillis())

    /**
     * Only audioId decides equality, matching the primary key, so two entries for one item compare
     * equal whatever their play times.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioHistoryInfo

        if (audioId != other.audioId) return false

        return true
    }

    override fun hashCode(): Int {
        return audioId.hashCode()
    }

    override fun toString(): String {
        return "AudioHistoryInfo(audioId=$audioId, playTime=$playTime)"
    }
}
