/*
 * Deletes a task by key. A live task in the dispatcher's map cleans up through its own doRun.
 * Otherwise this function removes the file (optional), the cache entry, and the info, thread and
 * resume rows. Both routes then clear the metadata and the running or completed list entry, drop
 * the map entry, post null to observers and report true on Main.
 */
package com.galrifen.download

import androidx.lifecycle.MutableLiveData
import androidx.sqlite.db.SupportSQLiteStatement
import com.galrifen.base.utils.LogUtils
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.db.BtResumeDataDao_Impl
import com.galrifen.dl.db.DownloadInfoDaoImpl
import com.galrifen.dl.db.MetadataInfoDaoImpl
import com.galrifen.dl.db.TaskThreadDao_Impl
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.publish.TaskInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteTaskCoroutine(
    scope: CoroutineScope,
    taskKey: String,
    deleteFile: Boolean,
    onDeleted: (Boolean) -> Unit
) {
    val dispatcher = DownloadDispatcher
    val task =
        if (DownloadDispatcher.taskByKey.containsKey(taskKey)) {
            DownloadDispatcher.taskByKey[taskKey]
        } else {
            null
        }

    if (task != null) {
        // The file, cache and table cleanup in the else branch is skipped; the live task receives
        // deleteFile instead.
        task.doRun(deleteFile)
    } else {
        if (deleteFile) {
            (DownloadDispatcher.downloadDatabase.downloadInfoDao() as DownloadInfoDaoImpl)
                .getByTaskKey(taskKey)?.let {
                    // The path comes from the stored record, so a missing record or missing file
                    // deletes nothing; the result of delete() is ignored.
                    File(it.resolvedFileDir, it.fileName).run {
                        if (exists()) {
                            delete()
                        }
                    }
                }
        }

        CacheManager.instance.removeTask(taskKey)

        with(DownloadDispatcher.downloadDatabase.downloadInfoDao() as DownloadInfoDaoImpl) {
            __db.assertNotSuspendingTransaction()
            // The statement is released in finally even if the update throws; without
            // setTransactionSuccessful the transaction rolls back.
            val statement: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
            if (taskKey == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, taskKey)
            }
            __db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
                __preparedStmtOfDelete.release(statement)
            }
        }

        with(DownloadDispatcher.downloadDatabase.taskThreadDao() as TaskThreadDao_Impl) {
            deleteByTaskKey(taskKey)
        }

        with(DownloadDispatcher.downloadDatabase.dbBtResumeDataDao() as BtResumeDataDao_Impl) {
            deleteByTaskKey(taskKey)
        }

        // removeTask is called both before and after the table deletes.
        CacheManager.instance.removeTask(taskKey)
    }

    // This throws IllegalStateException after the task and its rows are already gone, leaving the
    // lists and map untouched.
    check(MetadataCache.database != null) { "please call init method first" }
    MetadataCache.cache.remove(taskKey)
    // Metadata row failures are only logged, so list and map cleanup still runs.
    try {
        (MetadataCache.database!!.metadataInfoDao() as MetadataInfoDaoImpl).deleteByTaskKey(taskKey)
    } catch (e: Exception) {
        LogUtils.logError("delete metadata by taskKey error, $e", null, 2)
    }

    // find removes only the first entry with a matching key. Posting and rebalancing happen only
    // when a running entry was actually removed.
    synchronized(DownloadDispatcher.lock) {
        DownloadDispatcher.runningTaskInfos.let {
            val taskInfo = it.find { info ->
                info.taskKey == taskKey
            }
            if (taskInfo != null) {
                it.remove(taskInfo)
                DownloadDispatcher.apply {
                    postRunningTasks()
                    balanceDownloadTasks()
                }
            }

        }

        DownloadDispatcher.completedTaskInfos.let {
            val taskInfo = it.find { info ->
                info.taskKey == taskKey
            }
            if (taskInfo != null) {
                it.remove(taskInfo)
                DownloadDispatcher.postCompletedTasks()
            }
        }
    }
    synchronized(DownloadDispatcher.lock) { DownloadDispatcher.taskByKey.remove(taskKey) }
    (DownloadDispatcher.liveTaskInfoHolder[taskKey] as MutableLiveData<TaskInfo?>?)?.postValue(null)
    // Always reports true, including when no task or record existed for the key.
    withContext(Dispatchers.Main) { onDeleted(true) }
}
