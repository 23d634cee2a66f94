/*
 * Room join row linking a playlist to one item, keyed by both ids, so an item can appear at most
 * once in a playlist. Deleting the playlist row also deletes its links.
 */
package com.galrifen.md.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.io.Serializable

@Entity(
    tableName = "playlist_video_cross_ref",
    primaryKeys = ["playlistId", "videoId"],
    foreignKeys = [
        ForeignKey(
            entity = Playlist::class,
            parentColumns = ["id"],
            childColumns = ["playlistId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("playlistId"),
        Index("videoId")
    ]
)
/**
 * videoId has no foreign key, so its row is not checked against any media table.
 */
data class PlaylistCrossRef(
    val playlistId: String,
    val videoId: String, //video`id or audio`id
    var addDate: Long = System.currentTimeMillis(),
    var playOrder: Int = 0, //播放顺序中进行数据变更
): Serializable
