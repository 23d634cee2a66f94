/*
 * A Room entity holding one file transfer between a sender and a receiver, each known by a user id
 * and a device id, with its paths, size, progress, state and error details. Room assigns the
 * primary key, and equals and hashCode cover only part of the fields.
 */
package com.elvino.file.transfer.protocol

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.File

@Entity
data class TransferObject(
    var fromSid: String,        //发送者的用户标识符
    var fromDid: String,        //发送者的设备标识符
    var toSid: String,          //接收者的用户标识符
    var toDid: String,          //接收者的设备标识符
    var fromPath: String,       //文件在发送者设备上的路径
    var toPath: String?,        //文件在接收者设备上的路径
    var displayName: String,    //文件的显示名称
    var type: Int,              //传输对象的类型
    var fileSize: Long,         //文件大小，单位字节
    var currentSize: Long = 0,  //当前已传输的字节大小
    var state: Int,             //文件传输状态
    var timestamp: Long = 0,    //时间戳
    var objectJson: String,     //传输对象的JSON表示
    var errType: Int = 0,       //错误类型
    var errMsg: String?         //错误消息
)
{
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0            //传输对象的唯一标识符

    /**
     * Room stores no column for this field, and Java serialization skips it.
     */
    @Ignore
    @Transient
    var thumbnailFile: File? = null

    @Transient
    var thumbnail: ByteArray? = null

    var finishTime: Long = 0
    var receiverId = -1L

    /**
     * Compares the user ids, paths, sizes, progress, state, timestamp and id, and ignores the
     * device ids, name, type, JSON, error fields, finishTime and receiverId. Because currentSize
     * is compared, one transfer taken before and after some bytes arrive is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TransferObject

        if (fromSid != other.fromSid) return false
        if (toSid != other.toSid) return false
        if (fromPath != other.fromPath) return false
        if (toPath != other.toPath) return false
        if (fileSize != other.fileSize) return false
        if (currentSize != other.currentSize) return false
        if (state != other.state) return false
        if (timestamp != other.timestamp) return false
        return id == other.id
    }

    /**
     * Combines the same fields that equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = fromSid.hashCode()
        result = 31 * result + toSid.hashCode()
        result = 31 * result + fromPath.hashCode()
        result = 31 * result + (toPath?.hashCode() ?: 0)
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + currentSize.hashCode()
        result = 31 * result + state
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
