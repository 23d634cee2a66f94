/*
 * A Room table row holding one running total per action name and the time it last changed.
 */
package com.galrifen.localstat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ActionRecord")
data class ActionRecord(
        @PrimaryKey
        @JvmField @ColumnInfo(name = "action") val action: String,
        @JvmField @ColumnInfo(name = "value") var value: Long,
        @JvmField @ColumnInfo(name = "utime") var utime: Long
)
