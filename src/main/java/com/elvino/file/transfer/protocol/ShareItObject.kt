/*
 * Room entity in table share_it_object mapping a caller-assigned record id to a file path.
 */
package com.elvino.file.transfer.protocol

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "share_it_object")
data class ShareItObject(

    @PrimaryKey(autoGenerate = false)
    var recordId: String?=null,

    var filePath: String?=null

)
