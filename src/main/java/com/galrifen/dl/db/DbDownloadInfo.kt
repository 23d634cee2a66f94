/*
 * Stores one download task as a Room row keyed by taskKey, with the URL column converted by
 * DownloadUrlConverter and every other field mapped to its named column. The resolvedFileDir
 * property works out where the task's files are read or written. Torrent tasks and tasks not in
 * state "SUCCESS" are moved under the app's private files folder when
 * CommonUtils.needsAllFilesAccess() returns true; all other tasks use fileDir unchanged.
 */
package com.galrifen.dl.db

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.DownloadUrl
import java.io.File

/**
 * The ColumnInfo names are the table's schema, so renaming one changes the stored column, not just
 * the Kotlin property.
 */
@Entity
@TypeConverters(
    DownloadUrlConverter::class
)
data class DbDownloadInfo(
    @PrimaryKey
    @ColumnInfo(name = "task_key")
    val taskKey: String,
    @ColumnInfo(name = "url")
    val downloadUrl: DownloadUrl,
    @ColumnInfo(name = "file_dir")
    var fileDir: String,
    @ColumnInfo(name = "file_name")
    var fileName: String,
    @ColumnInfo(name = "thread_count")
    val threadCount: Int = 1,
    @ColumnInfo(name = "part_support")
    var partSupport: Boolean = true,
    @ColumnInfo(name = "state")
    var state: String = "PENDING",
    @ColumnInfo(name = "content_length")
    var contentLength: Long = -1,
    @ColumnInfo(name = "content_type")
    var contentType: String = "",
    @ColumnInfo(name = "error_code")
    var errorCode: Int = 0,
    @ColumnInfo(name = "error_reason")
    var errorReason: String? = null,
    @ColumnInfo(name = "create_time")
    val createTime: Long = 0,
    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0,
    @ColumnInfo(name = "retry_count")
    var retryCount: Int = 0,
    @ColumnInfo(name = "download_duration")
    var downloadDuration: Long = 0,
    @ColumnInfo(name = "request_range_align")
    var requestRangeAlign: Boolean = false,
    @ColumnInfo(name = "request_range_length")
    var requestRangeLength: Long = -1L,
    @ColumnInfo(name = "ext_info_data")
    var extInfoData: String? = null,
    @ColumnInfo(name = "download_source")
    var downloadSource: String? = null,
    @ColumnInfo(name = "referrer")
    var referrer: String? = null,
    @ColumnInfo(name = "limit_bytes_per_sec")
    var limitBytesPerSec: Long? = null
) {

    // Recomputed on each read from the current contentType, state and fileDir, so changing state
    // to "SUCCESS" can change the result for a non-torrent task.
    val resolvedFileDir: String
        get() {
            // Finished non-torrent downloads keep their stored directory as is
            if (contentType == "application/x-bittorrent" || state != "SUCCESS") {
                if (CommonUtils.needsAllFilesAccess()) {
                    // A directory already under filesDir is returned as is; passing it to
                    // File(filesDir, …) would nest the absolute path under filesDir a second time.
                    if (fileDir.startsWith(CommonEnv.getContext().filesDir.absolutePath)) {
                        val targetDir = fileDir
                        return targetDir
                    }
                    val file =
                        if (DocumentFile.isDocumentUri(CommonEnv.getContext(), Uri.parse(fileDir))) {
                            File(
                                CommonEnv.getContext().filesDir,
                                "xdownload"
                            )// SAF document URIs map to the app's xdownload folder
                        } else {
                            File(CommonEnv.getContext().filesDir, fileDir)
                        }// Otherwise the stored directory is taken relative to the app's files folder
                    val targetDir = file.absolutePath
                    return targetDir
                } else {
                    // When the check returns false, the stored directory is used even for
                    // unfinished or torrent tasks.
                    val targetDir = fileDir
                    return targetDir
                }
            }
            return fileDir
        }
}
