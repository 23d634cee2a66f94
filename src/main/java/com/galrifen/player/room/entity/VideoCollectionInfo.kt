package com.galrifen.player.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One collected (favourite) video of the app's local database, as its DAO and table read and write it.
 */
@Entity
class VideoCollectionInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @ColumnInfo(name = "videoid")
    var videoId: String? = null

    var type: Int = 0

    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0

    var path: String? = null

    var title: String? = null

    @ColumnInfo(name = "collection_time")
    var collectionTime: Long = 0
}
