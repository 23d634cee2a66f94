/*
 * Room row in the ignore_path table, keyed by path, with a numeric path type and an add time that
 * defaults to creation time.
 */
package com.galrifen.md.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ignore_path")
data class IgnorePath(
    @PrimaryKey
    var path: String,
    @ColumnInfo(name = "path_type")
    var pathType: Int = 0,
    @ColumnInfo(name = "add_date")
    var addDate: Long = System.currentTimeMillis()
)
