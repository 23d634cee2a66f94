/*
 * Room entity marking a video as collected, with the time it was added.
 */
package com.galrifen.md.database.entity.video

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "video_collection_info"
)
data class VideoCollectionInfo(
    @PrimaryKey
    var videoId: String,

    @ColumnInfo(name = "collection_time")
    var collectionTime: Long
) {
    /**
     * Stamps the collection time as now, in epoch milliseconds.
     */
    constructor(videoId: String) : this(videoId, System.currentTimeMillis())
}
