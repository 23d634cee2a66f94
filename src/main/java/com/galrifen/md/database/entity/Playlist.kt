/*
 * Room row in the video_play_list table holding a playlist's name, cover, sort type and direction,
 * last played item, file type and description. Its video and audio lists are marked @Ignore, so
 * they live only in memory and are not stored.
 */
package com.galrifen.md.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo

@Entity(tableName = "video_play_list")
data class Playlist (
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "cover")
    var cover: String = "",
    @ColumnInfo(name = "dateAdd")
    var dateAdd: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "sortType")
    var sortType: Int = 5,
    @ColumnInfo(name = "is_desc")
    var isDesc: Boolean = true,
    @ColumnInfo(name = "last_play_video_id")
    var lastPlayVideoId: String? = null,
    @ColumnInfo(name = "file_type")
    var fileType: Int? = 0,
    @ColumnInfo(name = "description")
    var description: String? = null,

    @Ignore
    var videoList: List<VideoInfo>? = null,
    @Ignore
    var audioList: List<AudioInfo>? = null
) {
    /**
     * Gets its id from MediaConfig.newUuid() and an empty name; every other field keeps its
     * default.
     */
    constructor() : this(MediaConfig.newUuid(), "")

    /**
     * Equality and hashing use only id, so two copies with the same id but different names or
     * lists count as equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Playlist

        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
