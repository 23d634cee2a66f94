/*
 * Holds the in-memory state of one download task: fromDbInfo builds it from a database row, and
 * setters update it afterwards. Most setters set dirty so a caller can tell the record changed;
 * fileDir, speed, tag, extra, lastSeen, reserved and resumable do not. extInfo is kept as JSON
 * text and parsed lazily into a map, which stays cached until the text changes. Two tasks count as
 * the same task when taskKey and url match.
 */
package com.galrifen.dl.publish

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.google.gson.reflect.TypeToken
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.dl.db.DbDownloadInfo
import java.io.File
import java.lang.reflect.Type

class TaskInfo(val taskKey: String, val url: DownloadUrl, val createTime: Long) {

    var fileDir: String = ""//下载目录

    var fileName: String = ""//文件文件名
        set(value) {
            dirty = true
            field = value
        }

    var contentLength: Long = -1 //文件大小  字节
        set(value) {
            dirty = true
            field = value
        }

    var updateTime: Long = 0
        set(value) {
            dirty = true
            field = value
        }

    var mimeType: String = ""
        set(value) {
            dirty = true
            field = value
        }

    var state: String = "PENDING"
        set(value) {
            dirty = true
            field = value
        }

    var progress: Long = 0//下载进度  字节
        set(value) {
            dirty = true
            field = value
        }

    var speed: String = ""//下载速度
    var tag: String = ""
    var errorInfo: PublishResult? = null //错误信息
        set(value) {
            dirty = true
            field = value
        }

    var extra: String = ""
    var lengthKnown = 0
        set(value) {
            dirty = true
            field = value
        }
    var lastSeen: Long = 0;
    var reserved : Long = 0;

    /** Milliseconds left of this task's speed-up (its total is reserved); 0 or -1 when none runs. */
    val leftTime: Long
        get() = (com.galrifen.download.DownloadDispatcher.taskByKey[taskKey] as? com.galrifen.dl.HttpDownloadTaskImpl)?.speedTracker?.getRemainingTime() ?: 0

    var referrer: String = ""
        set(value) {
            dirty = true
            field = value
        }

    var extInfo: String? = null //自定义字段，JsonStr格式
        set(value) {
            dirty = true
            field = value
            extInfoObj = null
        }

    private var extInfoObj: Any? = null  //自定义字段

    var errorMessage: String = ""//下载失败信息
        set(value) {
            dirty = true
            field = value
        }
    /**
     * Set to true by the marked setters and never cleared in this class, so clearing it is up to
     * the caller.
     */
    var dirty = false
    var resumable: Boolean = true

    val filePath: String
        get() {

            // A finished task that is not a torrent reports fileDir as is; for example, state
            // SUCCESS with mimeType video/mp4 returns fileDir unchanged.
            if (mimeType != "application/x-bittorrent" && state == "SUCCESS") {
                return fileDir
            } else if (CommonUtils.needsAllFilesAccess() && !fileDir.startsWith(CommonEnv.getContext().filesDir.absolutePath)) {
                val file: File;
                // A document URI maps to the fixed folder filesDir/xdownload; any other path is
                // appended to filesDir, so "/sdcard/Dl" becomes filesDir + "/sdcard/Dl".
                if (DocumentFile.isDocumentUri(CommonEnv.getContext(), Uri.parse(fileDir))) {
                    file = File(
                        CommonEnv.getContext().filesDir,
                        "xdownload"
                    )
                } else {
                    file = File(CommonEnv.getContext().filesDir, fileDir)
                }
                return file.absolutePath
            } else {
                return fileDir
            }
        }

    val extInfoMap: Map<String, String>?
        get() {
            // Parses only when no cached map exists; a null or empty extInfo yields null, and a
            // parse error is logged, leaves the cache null and is retried on the next read.
            if (this.extInfoObj == null) {
                extInfo?.takeIf { it.isNotEmpty() }?.let { str ->
                    try {
                        extInfoObj = JsonUtils.gson.fromJson<Map<String, String>>(str, mapStringType)
                    } catch (e: Throwable) {
                        com.didiglobal.booster.instrument.c.logError("TaskInfo", "TaskInfo getExtInfoObj(type) error, $e")
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            return extInfoObj as Map<String, String>?
        }

    /**
     * Two tasks are equal when taskKey and url match; anything that is not a TaskInfo falls back
     * to identity, which gives false.
     */
    override operator fun equals(other: Any?): Boolean {
        return if (other is TaskInfo) {
            taskKey == other.taskKey && url == other.url
        } else super.equals(other)
    }


    override fun hashCode(): Int {
        // Summing both hashes keeps equal tasks on equal hash codes, because equals uses just
        // these two fields.
        var result = taskKey.hashCode()
        result += url.hashCode()
        return result
    }


    override fun toString(): String {
        return "TaskInfo(taskKey='$taskKey', url='$url', fileDir='$fileDir', fileName='$fileName', createTime=$createTime, contentLength=$contentLength, state='$state', progress=$progress, speed=$speed, errorInfo=$errorInfo)"
    }

    companion object {
        private val mapStringType: Type =
            object : TypeToken<Map<String, String>>() {}.type

        /**
         * Each assignment goes through the setters, so the returned task already has dirty set to
         * true.
         */
        fun fromDbInfo(dbInfo: DbDownloadInfo): TaskInfo {
            val taskInfo =
                TaskInfo(
                    dbInfo.taskKey,
                    dbInfo.downloadUrl,
                    dbInfo.createTime
                )
            taskInfo.fileDir = dbInfo.fileDir
            taskInfo.fileName = dbInfo.fileName
            taskInfo.updateTime = dbInfo.updateTime
            taskInfo.contentLength = dbInfo.contentLength
            taskInfo.mimeType = dbInfo.contentType
            taskInfo.state = dbInfo.state
            taskInfo.extInfo = dbInfo.extInfoData
            taskInfo.referrer = dbInfo.referrer ?: ""
            taskInfo.errorMessage = dbInfo.errorReason ?: ""
            val limitStr = dbInfo.limitBytesPerSec
            // lengthKnown is 1 only for a positive stored limitBytesPerSec; null or 0 gives 0.
            val lengthKnown = limitStr != null && limitStr > 0
            taskInfo.lengthKnown = if (lengthKnown) 1 else 0
            // Progress is restored only for finished tasks, as the full contentLength; any other
            // state starts at 0.
            if (dbInfo.state == "SUCCESS") {
                taskInfo.progress = dbInfo.contentLength
            }
            // An errorCode of 0 leaves errorInfo null.
            if (dbInfo.errorCode != 0) {
                taskInfo.errorInfo = PublishResult(dbInfo.errorCode, dbInfo.errorReason)
            }
            taskInfo.resumable = dbInfo.partSupport
            return taskInfo
        }
    }
}
