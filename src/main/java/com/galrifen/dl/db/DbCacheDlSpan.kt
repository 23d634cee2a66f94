/*
 * Room entity for one persisted cache span; a row is identified by task, file path and offset in
 * that file together.
 */
package com.galrifen.dl.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["task_key", "file_path", "pos_in_file"])
data class DbCacheDlSpan(
    @ColumnInfo(name = "task_key") @JvmField
    val taskKey: String,
    @ColumnInfo(name = "file_path") @JvmField
    val filePath: String,
    @ColumnInfo(name = "pos_in_file") @JvmField
    val positionInFile: Long,
    @ColumnInfo(name = "pos_in_task") @JvmField
    val positionInTask: Long,
    @ColumnInfo(name = "span_length") @JvmField
    val spanLength: Long,
    @ColumnInfo(name = "time") @JvmField
    val time: Long
) {
    /**
     * No-argument form with empty strings and zeros.
     */
    constructor() : this("", "", 0, 0, 0, 0)
}
