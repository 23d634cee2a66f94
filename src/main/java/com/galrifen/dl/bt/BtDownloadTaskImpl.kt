/*
 * Runs one BitTorrent download inside a shared libtorrent session. A task is set up by create from
 * new parameters or by restore from stored resume data. Both register a TaskAlertListener with the
 * session and then add the torrent on a background scope. Session alerts are matched to the task
 * by info hash and become status changes, resume-data saves, piece notifications and
 * completed-file handling. The public methods pause, resume, prioritise, rename and stream through
 * the same TorrentHandle, while the task state lives in dbDownloadInfo, which setStatus saves and
 * reports to the change listener.
 */
package com.galrifen.dl.bt

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.GsonUtils
import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.download.DownloadScopes
import com.galrifen.dl.bt.BtDownloadTask.PieceListener
import com.galrifen.dl.bt.exception.TorrentAlertErrorException
import com.galrifen.dl.db.DbBtResumeData as BtResumeData
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.exception.TorrentException
import com.galrifen.download.formatFileSize
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.DownloadStatistics
import com.galrifen.dl.model.ExceptionReporter
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtTaskParam
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.stream.DataSource
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import org.libtorrent4j.ErrorCode
import org.libtorrent4j.FileStorage
import org.libtorrent4j.Operation
import org.libtorrent4j.Priority
import org.libtorrent4j.SessionHandle
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.Vectors
import org.libtorrent4j.alerts.Alert
import org.libtorrent4j.alerts.AlertType
import org.libtorrent4j.alerts.FastresumeRejectedAlert
import org.libtorrent4j.alerts.FileCompletedAlert
import org.libtorrent4j.alerts.FileErrorAlert
import org.libtorrent4j.alerts.MetadataFailedAlert
import org.libtorrent4j.alerts.MetadataReceivedAlert
import org.libtorrent4j.alerts.PieceFinishedAlert
import org.libtorrent4j.alerts.SaveResumeDataAlert
import org.libtorrent4j.alerts.TorrentAlert
import org.libtorrent4j.alerts.TorrentErrorAlert
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.libtorrent_errors
import org.libtorrent4j.swig.torrent_handle

/**
 * Must be set up by create or restore before any other call, because taskKey, dbDownloadInfo and
 * innerListener are lateinit and nearly every method reads them.
 */
class BtDownloadTaskImpl(
    taskInfoChangeListener: TaskInfoChangeListener,
    downloadDatabase: DownloadDatabase
) : BtDownloadTask(taskInfoChangeListener, downloadDatabase) {

    companion object {
        /**
         * Alert types the listener declares through types(). alert() acts on only some of them;
         * TORRENT_PAUSED, TORRENT_RESUMED, TORRENT_REMOVED and READ_PIECE fall through to its
         * empty else branch.
         */
        val alertTypes = intArrayOf(
            AlertType.STATE_CHANGED.swig(),
            AlertType.TORRENT_FINISHED.swig(), AlertType.TORRENT_REMOVED.swig(),
            AlertType.TORRENT_PAUSED.swig(), AlertType.TORRENT_RESUMED.swig(),
            AlertType.FILE_COMPLETED.swig(), AlertType.FILE_RENAMED.swig(),
            AlertType.SAVE_RESUME_DATA.swig(), AlertType.METADATA_RECEIVED.swig(),
            AlertType.PIECE_FINISHED.swig(), AlertType.READ_PIECE.swig(),
            AlertType.TORRENT_ERROR.swig(), AlertType.METADATA_FAILED.swig(),
            AlertType.FILE_ERROR.swig(), AlertType.FASTRESUME_REJECTED.swig(),
            AlertType.TORRENT_CHECKED.swig())
    }

    /**
     * The listener compares this with the hex info hash of each alert's handle, so it must equal
     * that hash or the task never sees its own alerts.
     */
    lateinit var taskKey: String
    /**
     * In-memory row for the task; setStatus, renameFile and setFilePriorities write it back
     * through saveInfo.
     */
    lateinit var dbDownloadInfo: DbDownloadInfo
    /**
     * Registered with the session in create or restore and removed only at the end of doRun.
     */
    private lateinit var innerListener: TaskAlertListener

    /**
     * Null until the background add in create or restore succeeds, and it stays null if the add
     * throws, so callers check isHandleValid before dereferencing it.
     */
    var torrentHandle: TorrentHandle? = null
    /**
     * Wall-clock time of the last requested resume-data save, which saveResumeData uses to space
     * non-forced saves more than 10 seconds apart.
     */
    private var lastSaveResumeTime: Long = 0
    /**
     * Set when fast resume is rejected for mismatching file sizes; the next start runs
     * force_recheck once before resuming.
     */
    var forceRecheck: Boolean = false

    /**
     * Job of the one-second progress loop started in start. It is cancelled by pause, cancel,
     * doRun and the TORRENT_FINISHED alert.
     */
    var monitorJob: Job? = null

    /**
     * Kept between taskInfo reads, so one TaskInfo object is refreshed in place instead of being
     * rebuilt each time.
     */
    private var cachedTaskInfo: TaskInfo? = null

    /**
     * Holds the setFilePriorities callback while a recheck runs. The TORRENT_CHECKED alert takes
     * it, clears it and calls it with true.
     */
    var fileUpdateCallback: ((success: Boolean) -> Unit)? = null
    /**
     * Original file layout of the torrent. getPieceIndex or setPiecePriority fetches it lazily and
     * then reuses it for file offsets, piece length and piece count.
     */
    private var fileStorage: FileStorage? = null
    /**
     * Created on the first addPieceListener call; the list itself serves as the lock for removes
     * and for the PIECE_FINISHED loop.
     */
    var pieceFinishListeners: MutableList<PieceListener>? = null
    /**
     * Set by setPiecePriority. When it is true, canStart lets the task run on any connected
     * network, even if wifiOnly is set.
     */
    private var topPriority: Boolean = false
    /**
     * Set by the FILE_COMPLETED handler; TORRENT_FINISHED joins it before marking success, so
     * completed-file handling ends first.
     */
    var renameJob: Job? = null
    /**
     * Shared session that every task adds its listener to, which is why each listener filters
     * alerts by info hash.
     */
    var session: LibTorrentSession = LibTorrentSession.getInstance()

    /**
     * Pushes a freshly refreshed taskInfo snapshot to the listener. It is called every second by
     * the monitor loop and after state, rename and priority changes.
     */
    fun updateTaskInfo() {
        taskInfoChangeListener.onTaskUpdated(taskInfo)
    }

    /**
     * Rebuilds a task from a stored row. The listener is registered at once, but the resume data
     * is loaded and added on the background scope, so torrentHandle is still null when this
     * returns. Missing resume data leads to ERROR with code 902. An add that throws leaves the
     * handle null and also sets ERROR.
     */
    fun restore(dbDownloadInfo: DbDownloadInfo) {
        this.dbDownloadInfo = dbDownloadInfo
        innerListener = TaskAlertListener()
        taskKey = dbDownloadInfo.taskKey
        session.addListener(innerListener)
        DownloadScopes.getBtScope2().launch {
            val resumeData = downloadDatabase.dbBtResumeDataDao().getByTaskKey(taskKey)
            if (resumeData == null) {
                com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", "restore btTask error, resumeData is null")
                setStatus("ERROR", TorrentException(902, "Fast resume data not found"))
            } else {
                torrentHandle = try {
                    // The add and the hash registration share the session lock, which doRun also
                    // takes when it removes a torrent without deleting files.
                    synchronized(session) {
                        val handle = TorrentHandle(session.addTorrentByResumeData(resumeData.resumeData))
                        session.downloadHashId.add(handle.infoHash().toHex())
                        handle
                    }
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", "restore btTask error, $e")
                    setStatus("ERROR", e)
                    null
                }
                // Reached whether the add succeeded or threw, so listeners hear about the restored
                // task either way.
                notifyTaskChanged()
            }
        }

    }

    /**
     * Asks libtorrent for resume data that includes the info dict; the bytes arrive later in a
     * SAVE_RESUME_DATA alert, which the listener stores. Non-forced calls are throttled. With the
     * last save at 0 and now at 12000 ms, the save runs and records 12000. A call at 20000 ms is
     * then skipped, since 8000 is not over 10000.
     */
    fun saveResumeData(force: Boolean) {
        if (!isHandleValid()) {
            return
        }
        val nowTime = System.currentTimeMillis()
        if (force || nowTime - lastSaveResumeTime > 10000L) {
            // Recorded before the call, so a call that throws still counts toward the 10 second
            // throttle.
            lastSaveResumeTime = nowTime
            try {
                torrentHandle!!.swig().save_resume_data(TorrentHandle.SAVE_INFO_DICT)
            } catch (e: Exception) {
                com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", "saveResumeData error!, $e")
            }
        }
    }

    /**
     * Applies a status asynchronously. START and SUCCESS refresh updateTime, ERROR stores and
     * reports the code and reason from ExceptionReporter, and any other status clears the error
     * fields. The row is then saved, the listeners are told, and a forced resume-data save follows
     * for every status except ERROR. Callers return before any of this runs, so
     * dbDownloadInfo.state still holds the old value right after the call.
     */
    fun setStatus(status: String, error: Throwable?) {
        DownloadScopes.getBtScope2().launch {
            if (status == "START" || status == "SUCCESS") {
                dbDownloadInfo.updateTime = System.currentTimeMillis()
            }
            dbDownloadInfo.state = status
            if (status == "ERROR") {
                val errorInfo = ExceptionReporter.toErrorInfo(error)
                dbDownloadInfo.errorCode = errorInfo.code
                dbDownloadInfo.errorReason = errorInfo.message
                DownloadStatistics.instance.reportError(
                    dbDownloadInfo.taskKey, dbDownloadInfo.downloadUrl.url,
                    errorInfo, dbDownloadInfo.downloadSource ?: "",
                    dbDownloadInfo.referrer ?: "", "bt", dbDownloadInfo.contentType, false
                )
                // Statistics receive every error, but only a non-null Throwable goes to the
                // torrent error report.
                if (error != null) {
                    ExceptionReporter.reportTorrentError(dbDownloadInfo.downloadUrl.url, taskKey, error)
                }
            } else {
                dbDownloadInfo.errorCode = 0
                dbDownloadInfo.errorReason = null
            }
            saveInfo(dbDownloadInfo)
            com.didiglobal.booster.instrument.c.logDebug("BtDownloadTaskImpl", "setStatus = $status, taskKey=$taskKey")
            updateTaskInfo()
            notifyTaskChanged(false)

            if (status != "ERROR") {
                // Forced, so the 10 second throttle never delays a save after a status change. It
                // still has no effect while the handle is not valid.
                saveResumeData(true)
            }

        }
    }

    override val downloadInfo: DbDownloadInfo get() {
        return dbDownloadInfo
    }

    override val taskName: String get() {
        return dbDownloadInfo.state
    }

    /**
     * Refreshes the cached snapshot from dbDownloadInfo on each read. For a valid handle with a
     * status, it then sets speed from the payload download rate and progress from the bytes done
     * in files not set to IGNORE. For example, three files with 100, 50 and 0 bytes done, the
     * second one ignored, give progress 100. SUCCESS first sets progress to contentLength, and
     * this sum replaces that value whenever the handle is valid.
     */
    override val taskInfo: TaskInfo get() {
        if (cachedTaskInfo == null) {
            cachedTaskInfo = TaskInfo.fromDbInfo(dbDownloadInfo)
        }
        cachedTaskInfo!!.fileDir = dbDownloadInfo.fileDir
        cachedTaskInfo!!.fileName = dbDownloadInfo.fileName
        cachedTaskInfo!!.updateTime = dbDownloadInfo.updateTime
        cachedTaskInfo!!.contentLength = dbDownloadInfo.contentLength
        cachedTaskInfo!!.mimeType = dbDownloadInfo.contentType
        cachedTaskInfo!!.state = dbDownloadInfo.state
        cachedTaskInfo!!.extInfo = dbDownloadInfo.extInfoData
        if (dbDownloadInfo.state == "SUCCESS") {
            cachedTaskInfo!!.progress = dbDownloadInfo.contentLength
        }
        if (isHandleValid()) {
            val st = torrentHandle!!.status()
            if (st != null) {
                cachedTaskInfo!!.speed =
                    st.swig().getDownload_payload_rate().toLong().formatFileSize(true) + "/s"
                var size = 0L
                val priorities = torrentHandle!!.filePriorities()
                // Bytes done per file, indexed the same way as the priorities above.
                val pieceSize = torrentHandle!!.fileProgress()
                for (i in priorities.indices) {
                    if (priorities[i] != Priority.IGNORE) {
                        size += pieceSize[i]
                    }
                }
                cachedTaskInfo!!.progress = size
            }
        }
        return cachedTaskInfo!!
    }

    /**
     * Does nothing when canStart refuses, in which case canStart has already set WAIT_NETWORK.
     * Otherwise the optional recheck and the resume run on the background scope while START is set
     * and reported. The start times are recorded, and a progress loop pushes taskInfo every second
     * until its job is cancelled.
     */
    override fun start() {
        if (!canStart()) {
            return
        }

        DownloadScopes.getBtScope2().launch {
            // One-shot: the flag is cleared before the recheck, so a later start resumes without
            // checking again.
            if (forceRecheck) {
                forceRecheck = false
                torrentHandle?.swig()?.force_recheck()
            }
            torrentHandle?.swig()?.resume()
        }
        setStatus("START", null)
        DownloadStatistics.instance.reportStart(
            taskKey, dbDownloadInfo.downloadUrl.url,
            dbDownloadInfo.downloadSource ?: "",
            dbDownloadInfo.referrer ?: "", "bt", false
        )
        startTime = SystemClock.uptimeMillis()
        lastSaveTime = startTime

        // Each call launches a new loop and keeps only the latest job in monitorJob.
        monitorJob = DownloadScopes.getBtScope2().launch {
            // Periodically refreshes the task progress while downloading
            while (isActive) {
                delay(1000)
                updateTaskInfo()
            }
        }
    }

    /**
     * The handle is paused and PAUSE set on the background scope, while the progress loop is
     * cancelled right away on the calling thread.
     */
    override fun pause() {
        DownloadScopes.getBtScope2().launch {
            torrentHandle?.swig()?.pause()
            setStatus("PAUSE", null)
            DownloadStatistics.instance.reportPause(
                taskKey, dbDownloadInfo.downloadUrl.url,
                dbDownloadInfo.downloadSource ?: "",
                dbDownloadInfo.referrer ?: "", "bt", false
            )
        }
        monitorJob?.cancel()
    }

    /**
     * Same sequence as pause, but it records PENDING and reports a pending event. The torrent
     * stays in the session and keeps its handle.
     */
    override fun cancel() {
        DownloadScopes.getBtScope2().launch {
            torrentHandle?.swig()?.pause()
            setStatus("PENDING", null)
            DownloadStatistics.instance.reportPending(
                taskKey, dbDownloadInfo.downloadUrl.url,
                dbDownloadInfo.downloadSource ?: "",
                dbDownloadInfo.referrer ?: "", "bt", false
            )
        }
        monitorJob?.cancel()
    }

    /**
     * Removes the task for good. It stops the progress loop, deletes the resume data and the info
     * row, and then either removes the torrent with its files or only drops it from the session. A
     * delete report and listener removal follow. With deleteFile and all-files access, files at
     * the paths stored in extInfoData under scope_storage_real_path plus the file index are
     * deleted before the session deletes the torrent's own files.
     */
    override suspend fun doRun(deleteFile: Boolean) {
        monitorJob?.cancel()
        downloadDatabase.dbBtResumeDataDao().deleteByTaskKey(dbDownloadInfo.taskKey)
        downloadDatabase.downloadInfoDao().delete(dbDownloadInfo)
        torrentHandle?.let { h ->
            if (deleteFile) {
                if (CommonUtils.needsAllFilesAccess()) {
                    val total = h.torrentFile().files().numFiles()
                    for (i in 0..total) {
                        val extInfo = dbDownloadInfo.extInfoData
                        // A missing or empty extInfoData gives an empty map, so no path is found
                        // and nothing is deleted in this loop.
                        val externalInfo: Map<String, String> = if (extInfo.isNullOrEmpty()) {
                            LinkedHashMap()
                        } else {
                            GsonUtils.gson.fromJson(extInfo, object : TypeToken<Map<String, String>>() {}.type)
                        }

                        val filePath = externalInfo["scope_storage_real_path$i"]
                        if (filePath != null) {
                            val file = File(filePath)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }
                }
                session.remove(h, SessionHandle.DELETE_FILES)
            } else {
                // Under the session lock, as in restore, the hash is unregistered. The torrent is
                // removed only when the session and the handle both exist and are valid, and files
                // stay on disk.
                synchronized(session) {
                    session.downloadHashId.remove(h.infoHash().toHex())
                    if (session.swig() != null && h.isValid()) {
                        session.swig().remove_torrent(h.swig())
                    }
                }
            }
        }
        DownloadStatistics.instance.reportDelete(
            taskKey,
            dbDownloadInfo.downloadUrl.url,
            deleteFile,
            dbDownloadInfo.state,
            dbDownloadInfo.downloadSource ?: "",
            dbDownloadInfo.referrer ?: "",
            "bt", false
        )
        // Done last, so alerts raised while the torrent is being removed still reach this task.
        session.removeListener(innerListener)
    }


    /**
     * The contains check keeps a listener that is added twice to a single entry.
     */
    override fun addPieceListener(pieceFinishListener: PieceListener) {
        if (pieceFinishListeners == null) {
            pieceFinishListeners = ArrayList()
        }
        synchronized(pieceFinishListeners!!) {
            if (!pieceFinishListeners!!.contains(pieceFinishListener)) {
                pieceFinishListener.let { pieceFinishListeners!!.add(it) }
            }
        }
    }

    /**
     * Does nothing when no listener was ever added.
     */
    override fun removePieceListener(pieceFinishListener: PieceListener) {
        pieceFinishListeners?.let { synchronized(it) { it.remove(pieceFinishListener) } }
    }

    /**
     * Builds a data source over one file, joining its relative path with the save path queried
     * from the handle and passing the file's full size with the requested window. Returns null
     * while the handle is not valid.
     */
    override fun openStream(
        fileIndex: Int,
        position: Long,
        length: Long
    ): DataSource? {
        if (!isHandleValid()) {
            return null
        }
        val st = torrentHandle!!.torrentFile().files()
        val ts = torrentHandle!!.swig().status(torrent_handle.query_save_path)
        val filePath = st.swig().file_path(fileIndex)
        val fullPath = File(ts.getSave_path(), filePath)

        return BtFileDataSource(
            this, fullPath, st.swig().file_size(fileIndex),
            fileIndex, taskKey,
            dbDownloadInfo.downloadUrl.url, position, length
        )
    }

    /**
     * Maps a byte position inside one file to a piece index of the whole torrent by adding the
     * file's offset. For example, a file at offset 1,000,000 with piece length 262,144 and
     * position 100,000 gives 1,100,000 / 262,144 = piece 4. Returns 0 when the handle is not
     * valid, which is the same value as any position in the first piece.
     */
    override fun getPieceIndex(fileIndex: Int, position: Long): Int {
        if (!isHandleValid()) {
            return 0
        }
        if (fileStorage == null) {
            fileStorage = torrentHandle!!.torrentFile().origFiles()
        }
        val offset = fileStorage!!.swig().file_offset(fileIndex)
        val pieceLen = fileStorage!!.swig().piece_length()
        return ((offset + position) / pieceLen).toInt()
    }

    /**
     * Lists every file with its size, bytes done and mapped priority. A SUCCESS task reports each
     * file's full size as progress, whatever the handle's counts say. Returns an empty list when
     * the handle or its torrent info is not available.
     */
    override fun getFiles(): List<BtFile> {
        if (!isHandleValid()) {
            return emptyList()
        }
        val files = ArrayList<BtFile>()
        val st = torrentHandle!!.torrentFile()?.files() ?: return emptyList()
        val count = st.numFiles()
        val priorities = torrentHandle!!.filePriorities()
        val pieceSize = torrentHandle!!.fileProgress()
        for (i in 0 until count) {
            val length = st.fileSize(i)
            var progress = if (dbDownloadInfo.state == "SUCCESS")  length else pieceSize[i]
            val name = st.fileName(i)
            val path = st.filePath(i)
            val priority =
                FilePriorityMapper.toFilePriority(priorities[i])
            files.add(BtFile(name, path, i, length, progress, priority))
        }
        return files
    }

    /**
     * False while the handle is not valid, the same answer as for a piece not yet downloaded.
     */
    override fun hasPiece(piece: Int): Boolean {
        if (!isHandleValid()) {
            return false
        }
        return torrentHandle!!.swig().have_piece(piece)
    }

    /**
     * The index check throws on the caller's thread, and the rename runs on the background scope.
     * With all-files access, the file is first moved on disk inside its current real directory and
     * the new path is saved in extInfoData. Only the bare name is then given to libtorrent, and
     * any disk failure ends the job before libtorrent renames anything. Afterwards the job polls
     * the torrent's file path every 500 ms until it equals newNamePath or 5 seconds pass. It then
     * notifies and forces a resume-data save.
     */
    override fun renameFile(fileIndex: Int, newNamePath: String) {
        if (!isHandleValid()) {
            return
        }
        if (fileIndex < 0 || fileIndex >= torrentHandle!!.torrentFile().swig().num_files()) {
            throw IndexOutOfBoundsException("fileIndex is out of torrent file num!")
        }
        DownloadScopes.getBtScope2().launch {
            var finalPath: String = newNamePath
            if (CommonUtils.needsAllFilesAccess()) {
                val st = torrentHandle!!.torrentFile().files()

                val priorities = torrentHandle!!.filePriorities()
                val pieceSize = torrentHandle!!.fileProgress()
                val length = st.swig().file_size(fileIndex)
                val progress = if (dbDownloadInfo.state == "SUCCESS")  length else pieceSize[fileIndex]
                val name = st.fileName(fileIndex)
                val path = st.swig().file_path(fileIndex)
                val priority =
                    FilePriorityMapper.toFilePriority(priorities[fileIndex])
                val file = BtFile(name, path, fileIndex, length, progress, priority)
                // Current on-disk path of the file as CommonUtils resolves it from the task row;
                // its parent directory becomes the target directory.
                val savePath = CommonUtils.getTaskFilePath(file, dbDownloadInfo)
                val fileDirPath = File(savePath).parent

                // A path with no parent keeps newNamePath as the target, unchanged.
                if (fileDirPath == null) {
                    finalPath = newNamePath
                } else {
                    finalPath = "$fileDirPath${File.separator}$newNamePath"
                }

                try {
                    if (File(savePath).renameTo(File(finalPath))) {
                        CommonUtils.saveRealPath(dbDownloadInfo, fileIndex, finalPath)
                        saveInfo(dbDownloadInfo)
                        updateTaskInfo()

                        // The torrent only keeps the bare file name of the moved file
                        if (finalPath.contains("/")) {
                            // For example, a target of /storage/x/Movies/new.mkv becomes new.mkv.
                            finalPath = finalPath.substring(finalPath.lastIndexOf("/") + 1)
                        }
                    } else {
                        return@launch
                    }
                }catch (e: Exception) {
                    return@launch
                }

            }

            torrentHandle!!.swig().rename_file(fileIndex, finalPath)
            val beginTime = SystemClock.uptimeMillis()
            while (isHandleValid()) {
                val name = torrentHandle!!.torrentFile().files().filePath(fileIndex)
                // Stops once libtorrent reports the requested path, or after 5000 ms of uptime; in
                // both cases the job goes on to notify and save.
                if (name == newNamePath || SystemClock.uptimeMillis() - beginTime >= 5000) {
                    break
                }
                delay(500)
            }
            notifyTaskChanged()
            saveResumeData(true)
        }
    }

    /**
     * With wantFirst set, raises the range to TOP_PRIORITY; otherwise it sets the range back to
     * DEFAULT. Pieces already downloaded or already at that priority are skipped. The same
     * priority then goes to a window of pieces after range.last, and the task is started if its
     * saved state is not START.
     */
    override fun setPiecePriority(range: IntRange, wantFirst: Boolean) {
        if (!isHandleValid()) {
            return
        }
        topPriority = wantFirst
        val priority = if (!wantFirst) Priority.DEFAULT else Priority.TOP_PRIORITY
        for (i in range.first .. range.last) {
            if (torrentHandle!!.havePiece(i)) {
                continue
            }
            if (torrentHandle!!.piecePriority(i) == priority) {
                continue
            }
            com.didiglobal.booster.instrument.c.logVerbose("BtDownloadTaskImpl", "set piece priority index=$i to $priority")
            torrentHandle!!.swig().piece_priority2(i, priority.swig())
        }
        if (fileStorage == null) {
            fileStorage = torrentHandle!!.torrentFile().origFiles()
        }
        // Also raise the pieces covering the next 2 MB after the range
        var count = 2097152 / fileStorage!!.swig().piece_length() + 1
        // With 262,144-byte pieces, count starts at 2,097,152 / 262,144 + 1 = 9. If the torrent
        // has 100 pieces and range.last is 95, then 9 + 95 exceeds 99, so count is cut to 100 - 95
        // - 1 = 4, which covers pieces 96 to 99.
        val numPieces = fileStorage!!.swig().num_pieces()
        if (count + range.last > numPieces - 1) {
            count = numPieces - range.last - 1
        }
        // A range that ends at the last piece leaves count at 0, and the loop is skipped.
        if (count > 0) {
            for (i in 1..count) {
                if (torrentHandle!!.havePiece(range.last + i)) {
                    continue
                }
                if (torrentHandle!!.piecePriority(range.last + i) == priority) {
                    continue
                }
                com.didiglobal.booster.instrument.c.logVerbose("BtDownloadTaskImpl", "set piece priority index=${range.last + i} to $priority")
                torrentHandle!!.swig().piece_priority2(range.last + i, priority.swig())
            }
        }


        // Reads the state from the last completed setStatus; start may still refuse through
        // canStart.
        if (dbDownloadInfo.state != "START") {
            start()
        }
    }

    /**
     * Applies each BtFile's priority through FilePriorityMapper, and values with no mapping become
     * DEFAULT. It then polls every 500 ms until the handle reports the same priorities or one
     * second per file has passed. An invalid handle or an empty list calls back with false. If
     * deleteIgnored removed at least one existing ignored file, the callback is parked and a
     * recheck is forced, so TORRENT_CHECKED makes the call. Otherwise the callback gets true at
     * once.
     */
    override fun setFilePriorities(
        btFiles: List<BtFile>, deleteIgnored: Boolean,
        callback: (success: Boolean) -> Unit
    ) {
        DownloadScopes.getBtScope2().launch {
            // Drops any callback still parked from an earlier call, so a recheck already in
            // progress will not call it.
            fileUpdateCallback = null
            if (!isHandleValid()) {
                callback(false)
                return@launch
            }
            if (btFiles.isEmpty()) {
                callback(false)
                return@launch
            }
            for (f in btFiles) {
                val hash = FilePriorityMapper.libtorrentPriorities[f.priority.value] ?: Priority.DEFAULT
                torrentHandle!!.swig().file_priority2(f.index, hash.swig())
            }
            // Wait until the new priorities are applied, at most one second per file
            val timerTime = btFiles.size * 1000
            val beginTime = SystemClock.uptimeMillis()
            var hasChange = true
            while (hasChange && SystemClock.uptimeMillis() - beginTime < timerTime) {
                delay(500)
                hasChange = false
                for (f in btFiles) {
                    if (FilePriorityMapper.toFilePriority(Priority.fromSwig(torrentHandle!!.swig().file_priority2(f.index))) != f.priority) {
                        hasChange = true
                        break
                    }
                }
            }

            // The fold visits every file, so every existing ignored file is deleted, not just the
            // first. The result turns true once any of them was removed.
            val needRecheck = if (deleteIgnored) {
                btFiles.fold(false) { acc, file ->
                    if (file.priority == BtFile.Priority.IGNORE) {
                        val ignoredFile = File(CommonUtils.getTaskFilePath(file, dbDownloadInfo))
                        if (ignoredFile.exists()) {
                            ignoredFile.delete()
                            true
                        } else {
                            acc
                        }
                    } else {
                        acc
                    }
                }
            } else {
                false
            }

            if (needRecheck) {
                fileUpdateCallback = callback
                torrentHandle!!.swig().force_recheck()
                // Resumed even if the task was paused; TORRENT_CHECKED pauses it again when the
                // state is not START.
                torrentHandle!!.swig().resume()
            } else {
                callback(true)
                saveResumeData(true)
            }
            // The stored length becomes the size of the files not set to IGNORE, so it follows the
            // new selection up or down.
            dbDownloadInfo.contentLength = wantedSize()
            saveInfo(dbDownloadInfo)
            // True when a task marked SUCCESS now has wanted bytes left, such as a previously
            // ignored file that was selected again.
            val isStorageChanged = torrentHandle!!.status().swig().getTotal_wanted() - torrentHandle!!.status().swig().getTotal_wanted_done() > 0 &&
                    dbDownloadInfo.state == "SUCCESS"
            updateTaskInfo()

            notifyTaskChanged(isStorageChanged)
        }
    }


    /**
     * Sums the sizes of files whose priority is not IGNORE. For example, files of 700, 300 and 50
     * bytes with the second one ignored give 750. Returns 0 when there are no priorities or no
     * torrent info, and it expects torrentHandle to be non-null.
     */
    fun wantedSize(): Long {
        val priorities = torrentHandle!!.filePriorities()
        val torrentInfo = torrentHandle!!.torrentFile()
        var size = 0L
        if (priorities.isNotEmpty() && torrentInfo != null) {
            val st = torrentInfo.files()
            for (i in priorities.indices) {
                size += if (priorities[i] == Priority.IGNORE) {
                    0
                } else {
                    st.fileSize(i)
                }
            }
            return size
        }
        return 0L
    }


    /**
     * A task given top priority only needs some connection. Otherwise wifiOnly requires Wi-Fi and
     * a normal task needs any connection. On refusal it sets WAIT_NETWORK, reports the wait with
     * the network type and pauses a valid handle.
     */
    fun canStart(): Boolean {
        if (topPriority && NetworkState.isConnected()) {
            return true
        }
        val isWifi = if (DownloadConfig.wifiOnly) {
            NetworkState.isWifiConnected()
        } else {
            NetworkState.isConnected()
        }
        if (!isWifi) {
            setStatus("WAIT_NETWORK", null)
            DownloadStatistics.instance.reportWaitNet(
                taskKey, dbDownloadInfo.downloadUrl.url,
                dbDownloadInfo.downloadSource?: "",
                NetworkState.networkType, dbDownloadInfo.referrer ?: "", "bt", false
            )
            if (isHandleValid()) {
                torrentHandle!!.swig().pause()
            }
            return false
        }
        return true
    }

    /**
     * Sets up a new task. The row is built in memory with the bittorrent content type and equal
     * timestamps, the listener is registered, and the torrent is added on the background scope
     * after PENDING is requested. For a valid handle, an empty file name falls back to the
     * torrent's own name and then to the task key, and contentLength becomes wantedSize. These
     * last values reach the database through a later saveInfo.
     */
    fun create(taskParam: BtTaskParam) {
        innerListener = TaskAlertListener()
        taskKey = taskParam.taskKey
        val now = System.currentTimeMillis()
        dbDownloadInfo = DbDownloadInfo(
            taskKey = taskParam.taskKey,
            downloadUrl = taskParam.downloadUrl,
            fileDir = taskParam.parentDir,
            fileName = taskParam.filename,
            contentType = "application/x-bittorrent",
            createTime = now,
            updateTime = now,
            downloadSource = taskParam.source,
            referrer = taskParam.referrer
        )
        session.addListener(innerListener)
        DownloadScopes.getBtScope2().launch {

            setStatus("PENDING", null)
            torrentHandle = try {
                session.addTorrent(taskParam)
            } catch (e: Exception) {
                com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", "create btTask error, $e")
                setStatus("ERROR", e)
                null
            }

            if (isHandleValid()) {
                if (dbDownloadInfo.fileName.isEmpty()) {
                    dbDownloadInfo.fileName = torrentHandle!!.torrentFile()?.swig()?.name() ?: ""
                }
                if (dbDownloadInfo.fileName.isEmpty()) {
                    dbDownloadInfo.fileName = taskParam.taskKey
                }
                dbDownloadInfo.contentLength = wantedSize()
            }
        }
    }

    /**
     * False for a null handle; otherwise it returns libtorrent's own validity flag, which turns
     * false once the torrent leaves the session.
     */
    fun isHandleValid(): Boolean {
        return if (torrentHandle == null) {
            false
        } else
            torrentHandle!!.isValid()
    }


    /**
     * storageChanged goes straight to the listener; among the calls here only setFilePriorities
     * can pass true.
     */
    fun notifyTaskChanged(storageChanged: Boolean = false) {
        taskInfoChangeListener.onStateChanged(taskKey, storageChanged)
    }

    /**
     * Takes the name and total size from metadata of at most 2,097,152 bytes; negative or larger
     * sizes are ignored. A non-empty file name that differs from the torrent name is kept, and
     * then nothing changes. Any failure here pauses the task and sets ERROR.
     */
    private fun onMetadataReceived(alert: MetadataReceivedAlert) {
        try {
            val size = alert.metadataSize()
            if (size < 0 || size > 2097152) {
                return
            }
            val metaInfo = TorrentMetaInfo(alert.torrentData(false))
            val fileName = dbDownloadInfo.fileName
            if (metaInfo.torrentName != fileName && !TextUtils.isEmpty(fileName)) {
                return
            }
            dbDownloadInfo.fileName = metaInfo.torrentName
            dbDownloadInfo.contentLength = alert.handle().torrentFile().swig().total_size()
        } catch (e: Exception) {
            pause()
            setStatus("ERROR", e)
        }
    }

    /**
     * Turns the four error alert types into a code, an optional message and an ignorable flag; any
     * other type gives code 0 and no message. Only TORRENT_ERROR and FILE_ERROR can be marked not
     * critical, through TorrentFileUtils.isIgnorableError. A fast-resume rejection for mismatching
     * file sizes also sets forceRecheck, so the next start rechecks.
     */
    private fun parseTorrentError(alert: Alert<*>): TorrentError {
        var code = 0
        var msg: String? = null
        var notCritical = false
        when (alert.type()) {
            AlertType.TORRENT_ERROR -> {
                val errorAlert = alert as TorrentErrorAlert
                val error = ErrorCode(errorAlert.swig().getError())
                code = error.value()
                if (error.isError()) {
                    val builder = StringBuilder()
                    // Keeps only the last path segment, so a/b/c.mkv gives c.mkv.
                    val fileName = errorAlert.filename().substring(errorAlert.filename().lastIndexOf("/") + 1)
                    if (errorAlert.filename() != null) {
                        builder.append("[")
                        builder.append(fileName)
                        builder.append("] ")
                    }
                    msg = builder.append(TorrentFileUtils.describeError(error)).toString()
                    notCritical = TorrentFileUtils.isIgnorableError(error)
                }
            }
            AlertType.FASTRESUME_REJECTED -> {
                val error = (alert as FastresumeRejectedAlert).swig().getError()
                code = error.value()
                val message = error.message()
                if (error.op_bool()) {
                    if (code == libtorrent_errors.mismatching_file_size.swigValue()) {
                        forceRecheck = true
                        msg = "file sizes mismatch"
                    } else {
                        msg = "fast resume data was rejected, reason: " + "$message, code $code"
                    }
                }
            }
            AlertType.METADATA_FAILED -> {
                val error = (alert as MetadataFailedAlert).swig().getError()
                code = error.value()
                val message = error.message()
                if (error.op_bool()) {
                    msg = "$message, code $code"
                }
            }
            AlertType.FILE_ERROR -> {
                val fileErrorAlert = alert as FileErrorAlert
                val error = ErrorCode(fileErrorAlert.swig().getError())
                code = error.value()
                val fileName = fileErrorAlert.swig().filename()
                    .substring(fileErrorAlert.swig().filename().lastIndexOf("/") + 1)
                if (error.isError()) {
                    val swigValue = fileErrorAlert.swig().getOp().swigValue()
                    // Operation values with no matching enum entry become Operation.UNKNOWN
                    // instead of failing.
                    val operation = Operation.values().firstOrNull { it.swig() == swigValue } ?: Operation.UNKNOWN
                    msg = "[" + operation + "][" + fileName + "] " + TorrentFileUtils.describeError(error)
                    notCritical = TorrentFileUtils.isIgnorableError(error)
                }
            }
            else -> {
            }
        }
        return TorrentError(code, msg, notCritical)
    }

    /**
     * When isNotCritical is set, the listener resumes the torrent instead of recording an error.
     */
    data class TorrentError(val code: Int, val msg: String?, val isNotCritical: Boolean)

    /**
     * Reads and writes the outer task's fields directly from the session's alert callback.
     */
    inner class TaskAlertListener : org.libtorrent4j.AlertListener {
        val outer get() = this@BtDownloadTaskImpl

        override fun types(): IntArray {
            return alertTypes
        }

        override fun alert(alert: Alert<*>) {
            if (alert !is TorrentAlert<*>) {
                return
            }
            if (taskKey != alert.handle().infoHash().toHex()) {
                return
            }
            when (alert.type()) {
                // Finishes only once: after stopping the loop, a repeat alert for a task already
                // in SUCCESS returns early. Otherwise it blocks the alert thread until the pending
                // completed-file job ends. It then marks success, pauses the torrent and reports
                // the size and durations.
                AlertType.TORRENT_FINISHED -> {
                    monitorJob?.cancel()
                    if (dbDownloadInfo.state == "SUCCESS") {
                        return
                    }
                    runBlocking {
                        renameJob?.join()
                    }
                    setStatus("SUCCESS", null)
                    alert.handle().swig().pause()
                    DownloadStatistics.instance.reportSuccess(
                        taskKey, dbDownloadInfo.downloadUrl.url,
                        dbDownloadInfo.contentLength,
                        System.currentTimeMillis() - dbDownloadInfo.createTime,
                        dbDownloadInfo.downloadDuration, dbDownloadInfo.retryCount,
                        dbDownloadInfo.downloadSource ?: "",
                        dbDownloadInfo.referrer ?: "", "bt", dbDownloadInfo.contentType, false
                    )
                }
                AlertType.STATE_CHANGED -> {
                    updateTaskInfo()
                }
                AlertType.PIECE_FINISHED -> {
                    // Each finished piece goes to every listener under the list's lock, and then a
                    // throttled resume-data save is requested.
                    val pieceIndex = (alert as PieceFinishedAlert).swig().getPiece_index()
                    com.didiglobal.booster.instrument.c.logVerbose("BtDownloadTaskImpl", "pieceFinish index = $pieceIndex priority = ${torrentHandle!!.piecePriority(pieceIndex)}")
                    val listeners = pieceFinishListeners
                    if (listeners != null) {
                        synchronized(listeners) {
                            for (listener in listeners) {
                                listener.onPieceFinished(pieceIndex)
                            }
                        }
                    }
                    saveResumeData(false)
                }
                // Acts only when setFilePriorities is waiting on a recheck. The callback is
                // cleared before it runs, so it fires once, and a task not in START is paused
                // again after the recheck resumed it.
                AlertType.TORRENT_CHECKED -> {
                    val callback = fileUpdateCallback ?: return
                    fileUpdateCallback = null
                    callback(true)
                    if (dbDownloadInfo.state != "START") {
                        torrentHandle!!.swig().pause()
                    }
                    saveResumeData(true)
                }
                // Bencodes the delivered resume parameters and stores the bytes under taskKey,
                // where restore reads them back. Locking on the task keeps two saves of this task
                // from overlapping, and any failure is caught.
                AlertType.SAVE_RESUME_DATA -> {
                    synchronized(this@BtDownloadTaskImpl) {
                        try {
                            val data = add_torrent_params.write_resume_data(
                                (alert as SaveResumeDataAlert).swig().getParams()
                            ).bencode()
                            val dao = downloadDatabase.dbBtResumeDataDao()
                            val key = taskKey
                            val bytes = Vectors.byte_vector2bytes(data)
                            dao.insert(BtResumeData(key, bytes))
                        } catch (e: Throwable) {
                            com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", Log.getStackTraceString(e))
                        }
                    }
                }
                AlertType.METADATA_RECEIVED -> {
                    // A forced save with SAVE_INFO_DICT lets the stored resume data carry the
                    // metadata that just arrived.
                    saveResumeData(true)
                    onMetadataReceived(alert as MetadataReceivedAlert)
                }
                // Strips a trailing .xdl or .tmp from the file's path inside the torrent, then
                // runs FinishedFileCoroutine on the background scope with the resulting name and
                // path. The job is kept in renameJob, so TORRENT_FINISHED can wait for it.
                AlertType.FILE_COMPLETED -> {
                    val index = (alert as FileCompletedAlert).swig().getIndex()
                    val files = torrentHandle!!.torrentFile().files()
                    var fileName = files.fileName(index)
                    var filePath = files.filePath(index)
                    val fileSize = files.fileSize(index)
                    val priority = FilePriorityMapper.toFilePriority(Priority.fromSwig(torrentHandle!!.swig().file_priority2(index)))
                    var newPath: String? = null
                    // Drop temporary download suffixes once the file is complete
                    if (filePath.endsWith(".xdl") || filePath.endsWith(".tmp")) {
                        // The suffixes are removed only at the end of the path.
                        val renamedPath = filePath.removeSuffix(".xdl").removeSuffix(".tmp")
                        // Because .xdl is removed before .tmp, a.mkv.tmp.xdl becomes a.mkv, while
                        // a.mkv.xdl.tmp becomes a.mkv.xdl.
                        newPath = renamedPath
                        torrentHandle!!.swig().rename_file(index, renamedPath)
                    }
                    renameJob = DownloadScopes.getBtScope2().launch {
                        // When a suffix was dropped, the new path and its last segment replace the
                        // original path and name before they are handed on.
                        newPath?.let { path ->
                            filePath = path
                            fileName = File(path).name
                        }
                        // reports the finished file, moved to its real storage path where that is needed
                        FinishedFileCoroutine(this@TaskAlertListener, Ref.ObjectRef<String>().apply { element = newPath },
                            index, Ref.ObjectRef<String>().apply { element = fileName },
                            Ref.ObjectRef<String>().apply { element = filePath }, fileSize, priority).run()
                        updateTaskInfo()
                    }
                }
                AlertType.FILE_RENAMED -> {
                    com.didiglobal.booster.instrument.c.logInfo("BtDownloadTaskImpl", "FILE_RENAMED = $alert")
                    // A forced save lets the stored resume data record the new file name.
                    saveResumeData(true)
                }
                // Ignorable errors only resume the torrent. With all-files access, a file sizes
                // mismatch is only logged and the torrent keeps running. Every other error pauses
                // the torrent and sets ERROR with the parsed code and message.
                AlertType.TORRENT_ERROR, AlertType.FASTRESUME_REJECTED,
                AlertType.METADATA_FAILED, AlertType.FILE_ERROR -> {
                    val torrentError = parseTorrentError(alert)
                    if (torrentError.isNotCritical) {
                        torrentHandle?.swig()?.resume()
                        return
                    }
                    val msg = torrentError.msg
                    if (CommonUtils.needsAllFilesAccess() && msg != null && msg.contains("file sizes mismatch")) {
                        com.didiglobal.booster.instrument.c.logWarn("BtDownloadTaskImpl", "ignored file sizes mismatch on android r")
                    } else {
                        torrentHandle?.swig()?.pause()
                        setStatus("ERROR", TorrentAlertErrorException(torrentError.code, msg))
                    }
                    com.didiglobal.booster.instrument.c.logError("BtDownloadTaskImpl", "torrent download error $torrentError")
                }
                else -> {
                }
            }
        }

    }

}
