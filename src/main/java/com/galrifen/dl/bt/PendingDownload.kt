/*
 * Stands in for a BT task while the BT module is absent. Until install sets activeDelegate, start,
 * pause and cancel only write a state string to the stored DbDownloadInfo, save it and notify the
 * listener. Queries are answered from the database row or with empty values. Once a delegate is
 * set, the lifecycle, file and deletion members forward to it. Before that, doRun can still delete
 * the task's resume data, its row and optionally its file.
 */
package com.galrifen.dl.bt

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.deleteCompat
import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.download.DownloadScopes
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.stream.DataSource
import kotlinx.coroutines.launch
import java.io.File

// Stands in for a BT task until the BT module is installed, then forwards to the restored task.
class PendingDownload(dbDownloadInfo: DbDownloadInfo,
                      taskInfoChangeListener: TaskInfoChangeListener,
                      downloadDatabase: DownloadDatabase
) :
    BtDownloadTask(taskInfoChangeListener, downloadDatabase) {

    /**
     * Set by install after this task is restored through the real module; while it is null, the
     * placeholder answers every call itself.
     */
    var activeDelegate: BtDownloadTask? = null

    val dbInfo: DbDownloadInfo = dbDownloadInfo

    /**
     * Built once from the row; setStatus keeps its state in step with dbInfo.
     */
    val btTaskInfo: TaskInfo

    init {
        btTaskInfo = TaskInfo.fromDbInfo(dbDownloadInfo)
    }

    override val downloadInfo: DbDownloadInfo
        get() = activeDelegate?.downloadInfo ?: dbInfo

    /**
     * Falls back to the stored state string while no delegate exists.
     */
    override val taskName: String
        get() = activeDelegate?.taskName ?: dbInfo.state

    override val taskInfo: TaskInfo
        get() = activeDelegate?.taskInfo ?: btTaskInfo

    override fun start() {
        if (activeDelegate != null) {
            activeDelegate!!.start()
            return
        }
        setStatus("START")
    }

    override fun pause() {
        if (activeDelegate != null) {
            activeDelegate!!.pause()
            return
        }
        setStatus("PAUSE")
    }

    override fun cancel() {
        if (activeDelegate != null) {
            activeDelegate!!.cancel()
            return
        }
        // Cancel is recorded as PENDING, and install later maps that state back to cancel().
        setStatus("PENDING")
    }

    /**
     * These piece and stream members stay inert even after a delegate is set. Listeners are
     * dropped, openStream returns null, getPieceIndex returns 0, hasPiece returns false and
     * setPiecePriority does nothing.
     */
    override fun addPieceListener(pieceFinishListener: BtDownloadTask.PieceListener) {
    }

    override fun removePieceListener(pieceFinishListener: BtDownloadTask.PieceListener) {
    }

    override fun openStream(index: Int, start: Long, end: Long): DataSource? {
        return null
    }

    override fun getPieceIndex(index: Int, offset: Long): Int {
        return 0
    }

    override fun getFiles(): List<BtFile> {
        if (activeDelegate != null) {
            return activeDelegate!!.getFiles()
        }
        return emptyList()
    }

    override fun hasPiece(index: Int): Boolean {
        return false
    }

    override fun renameFile(index: Int, newNamePath: String) {
        if (activeDelegate != null) {
            activeDelegate!!.renameFile(index, newNamePath)
            return
        }
    }

    override fun setPiecePriority(range: IntRange, prioritize: Boolean) {
    }

    override fun setFilePriorities(
        btFiles: List<BtFile>,
        prioritize: Boolean,
        callback: (Boolean) -> Unit
    ) {
        // Without a delegate, the callback is never invoked.
        if (activeDelegate != null) {
            activeDelegate!!.setFilePriorities(btFiles, prioritize, callback)
        }
    }

    fun setStatus(status: String) {
        // The update runs in a coroutine on the BT scope, so the state is saved and published
        // after setStatus has returned.
        DownloadScopes.getBtScope2().launch {
            // Only START and SUCCESS refresh updateTime; PAUSE and PENDING keep the earlier time.
            if ((status == "START") || (status == "SUCCESS")) {
                dbInfo.updateTime = System.currentTimeMillis()
            }
            // Clears any earlier error, so the published state carries no error code or reason.
            dbInfo.errorReason = null
            dbInfo.errorCode = 0
            dbInfo.state = status
            btTaskInfo.errorInfo = null
            btTaskInfo.state = status
            saveInfo(dbInfo)
            taskInfoChangeListener.onTaskUpdated(btTaskInfo)
        }
    }

    override suspend fun doRun(deleteFile: Boolean) {
        if (activeDelegate != null) {
            activeDelegate!!.doRun(deleteFile)
            return
        }
        // Resume data is removed by task key before the row itself is deleted.
        downloadDatabase.dbBtResumeDataDao().deleteByTaskKey(dbInfo.taskKey)
        downloadDatabase.downloadInfoDao().delete(dbInfo)
        if (deleteFile) {
            // 删除已下载文件
            val file = File(dbInfo.resolvedFileDir, dbInfo.fileName)
            // A missing file is skipped; only the single path built from resolvedFileDir and
            // fileName is targeted.
            if (file.exists()) {
                deleteCompat(file, CommonEnv.getContext())
            }
        }
    }

}
