/*
 * Base class for download tasks that adds active download time to a stored record and writes that
 * record to the database in the background. Time is only counted while startTime is nonzero.
 * accumulateElapsed adds the time since startTime, moves startTime to now, and saves at most about
 * every five seconds unless forced. saveInfo launches the insert on a shared run scope without
 * waiting for it.
 */
package com.galrifen.download

import android.os.SystemClock
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.publish.TaskInfo
import kotlinx.coroutines.launch

abstract class DownloadTask(
    val taskInfoChangeListener: TaskInfoChangeListener,
    val downloadDatabase: DownloadDatabase
) {

    abstract val taskName: String?
    var lastSaveTime = 0L

    var startTime = 0L
    abstract val downloadInfo: DbDownloadInfo?
    abstract val taskId: String?
    abstract val taskInfo: TaskInfo
    abstract fun start()
    abstract fun pause()

    abstract suspend fun doRun(restart: Boolean)

    abstract fun cancel()

    fun saveInfo(downloadInfo: DbDownloadInfo) {
        val runScope = DownloadScopes.getRunScope2()
        runScope.launch {
            downloadDatabase.downloadInfoDao().insert(downloadInfo)
        }
    }


    fun accumulateElapsed(dbDownloadInfo: DbDownloadInfo, forceSave: Boolean = false) {
        // 如果没有开始, 忽略
        if (startTime == 0L) {
            return
        }
        val nowTime = SystemClock.uptimeMillis()
        dbDownloadInfo.downloadDuration += (nowTime - startTime)
        startTime = nowTime
        // For example, with startTime 1000, lastSaveTime 1000 and now 7500, 6500 ms is added and,
        // since 6500 > 5000, the record is saved and lastSaveTime becomes 7500.
        if (forceSave || (nowTime - lastSaveTime) > 5000L) {
            lastSaveTime = nowTime
            saveInfo(dbDownloadInfo)
        }
    }

}
