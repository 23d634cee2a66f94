/*
 * Room entity for one saved search term; the unique index on searchKey makes an insert with a
 * duplicate key conflict.
 */
package com.galrifen.player.room.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["searchKey"], unique = true)])
class SearchHistoryInfo(var searchKey: String = "") {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
