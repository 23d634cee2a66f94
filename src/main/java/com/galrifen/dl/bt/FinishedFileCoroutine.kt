/*
 * Runs when a torrent file finishes. It waits briefly for the torrent to report the expected path,
 * and relocates the file through scoped storage when all-files access is needed. It records the
 * new location in the task's database info, then announces the file to the task's listener. The
 * name and path travel through the shared Ref holders, so anyone holding the same Refs sees the
 * resolved values.
 */
package com.galrifen.dl.bt

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.GsonUtils
import com.galrifen.dl.processor.file.ScopeStorageFileProcessor
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.TaskInfo
import java.io.File
import kotlin.jvm.internal.Ref

class FinishedFileCoroutine(
    private val innerListener: BtDownloadTaskImpl.TaskAlertListener,
    private val nameRef: Ref.ObjectRef<String>,
    private val taskIndex: Int,
    private val fileNameRef: Ref.ObjectRef<String>,
    private val filePathRef: Ref.ObjectRef<String>,
    private val size: Long,
    private val priority: BtFile.Priority
) {
    suspend fun run() {

        val task = innerListener.outer
        val name = nameRef.element
        // With no expected name, the file is published with whatever name and path the Refs
        // already hold.
        if (!name.isNullOrEmpty()) {
            // Wait up to 5 seconds until the torrent reports the expected file name
            val startTime = SystemClock.uptimeMillis()
            // Polls every 500 ms and stops on a matching path, an invalid handle, or after 5000
            // ms, so there are about ten checks at most.
            while (task.isHandleValid()) {
                val torrentHandle = task.torrentHandle!!
                if (torrentHandle.torrentFile().files()
                        .filePath(taskIndex) == name
                ) {
                    break
                }
                if (SystemClock.uptimeMillis() - startTime >= 5000) break
                kotlinx.coroutines.delay(500)
            }

            // Relocation happens only when all-files access is needed; otherwise the path is left
            // as the torrent wrote it.
            if (CommonUtils.needsAllFilesAccess()) {
                val taskInfo =
                    TaskInfo.fromDbInfo(task.dbDownloadInfo)

                val baseDir = task.dbDownloadInfo.resolvedFileDir
                val finalFile = File(baseDir, name)
                CommonUtils.logDownloadDebug("taskInfo:$taskInfo finalFile:$finalFile")

                val realFile = ScopeStorageFileProcessor().resolveFile(taskInfo, finalFile)
                fileNameRef.element = realFile.name
                filePathRef.element = realFile.absolutePath
                task.dbDownloadInfo.run {
                    val scopeStorageDirPath = realFile.parentFile?.absolutePath ?: ""
                    // Existing extInfoData JSON is parsed and merged, so other keys survive and
                    // only scope_storage_dir_path is overwritten.
                    val map: MutableMap<String, String> = if (!extInfoData.isNullOrEmpty()) {
                        GsonUtils.gson.fromJson(
                            extInfoData!!,
                            object : TypeToken<MutableMap<String, String>>() {}.type
                        )
                    } else {
                        mutableMapOf()
                    }
                    map["scope_storage_dir_path"] = scopeStorageDirPath
                    extInfoData = GsonUtils.gson.toJson(map)
                }
                // The resolved absolute path is saved against this file index in the task's
                // database info.
                CommonUtils.saveRealPath(
                    task.dbDownloadInfo,
                    taskIndex,
                    realFile.absolutePath
                )
                // Renames the torrent's entry for this index to the resolved file name, keeping
                // the torrent's files in step with the relocated one.
                task.torrentHandle!!.swig().rename_file(taskIndex, fileNameRef.element!!)

                // Persists the updated extInfoData and real path after all changes to
                // dbDownloadInfo are made.
                task.saveInfo(task.dbDownloadInfo)
            }
        }
        val file = BtFile(
            fileNameRef.element!!,
            filePathRef.element!!,
            taskIndex,
            size,
            size,
            priority
        )
        // Announcement happens whether or not relocation ran.
        task.taskInfoChangeListener.onFileAdded(task.taskKey, file)


    }

}
