/*
 * Room entity storing one resume-data blob per task, keyed by task_key.
 */
package com.galrifen.dl.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class DbBtResumeData(
    @PrimaryKey
    @ColumnInfo(name = "task_key") @JvmField
    var taskKey: String,
    @ColumnInfo(name = "resume_data", typeAffinity = ColumnInfo.BLOB) @JvmField
    var resumeData: ByteArray
)
