/*
 * Loads every stored download in state SUCCESS and maps each one to a TaskInfo; the result is
 * empty if none match.
 */
package com.galrifen.download

import com.galrifen.dl.db.DownloadInfoDaoImpl
import com.galrifen.dl.publish.TaskInfo

suspend fun loadCompleteTaskCoroutine(): List<TaskInfo> {
    val downloadInfoDao =
        DownloadDispatcher.downloadDatabase.downloadInfoDao()
    val infos = (downloadInfoDao as DownloadInfoDaoImpl).getByStates(*arrayOf("SUCCESS"))
    return infos.map { dbDownloadInfo ->
        TaskInfo.fromDbInfo(dbDownloadInfo)
    }
}
