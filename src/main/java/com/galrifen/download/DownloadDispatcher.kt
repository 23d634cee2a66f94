/*
 * Keeps an in-memory registry of download tasks keyed by task key, plus a list of unfinished task
 * infos and a list of completed ones, and publishes copies of both lists through LiveData. Tasks
 * report back through TaskEventListener. It updates the lists under lock, reorders or rebalances
 * them, and then posts fresh snapshots. balanceDownloadTasks keeps the number of running tasks at
 * DownloadConfig.maxDownloadTask by starting PENDING entries from the front of the list or pausing
 * running ones from the back. Per-key LiveData for task info and BT files is created on demand and
 * removes itself from its holder map when its last observer leaves.
 */
package com.galrifen.download

import android.os.ConditionVariable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.dl.bt.BtDownloadTask
import com.galrifen.dl.bt.BtModuleHelper
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.DownloadStatistics
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtFileListener
import com.galrifen.dl.publish.TaskInfo
import com.didiglobal.booster.instrument.c
import kotlinx.coroutines.launch

object DownloadDispatcher {

    /**
     * Must be assigned before getLiveCompletedTasks, liveAllBtFiles or onStateChanged use it, or
     * the lateinit read throws UninitializedPropertyAccessException.
     */
    lateinit var downloadDatabase: DownloadDatabase

    /**
     * Guards runningTaskInfos, completedTaskInfos and the writes to taskByKey made here; all list
     * mutations in this object happen inside it.
     */
    val lock = Object()
    val taskByKey = HashMap<String, DownloadTask>()

    /**
     * Unfinished tasks in any state, new entries inserted at index 0; an entry leaves this list
     * only when it reaches SUCCESS.
     */
    val runningTaskInfos = ArrayList<TaskInfo>(4)
    val conditionVariable = ConditionVariable()
    private var liveRunningTasks: MutableLiveData<List<TaskInfo>>? = null

    /**
     * New completions go to index 0; on the first getLiveCompletedTasks call with an empty list,
     * it is filled from database rows in state SUCCESS.
     */
    val completedTaskInfos = ArrayList<TaskInfo>(8)
    private var liveCompletedTasks: MutableLiveData<List<TaskInfo>>? = null

    /**
     * The listener handed to restored BT tasks; its callbacks drive every list update below.
     */
    val taskListener: TaskInfoChangeListener = TaskEventListener()
    /**
     * Holds LiveData only for keys someone has requested; onTaskUpdated posts only to keys present
     * here.
     */
    val liveTaskInfoHolder by lazy { HashMap<String, MutableLiveData<TaskInfo>>() }
    private val liveBtFilesHolder by lazy { HashMap<String, MutableLiveData<List<BtFile>>>() }

    private val btFileCompleteListeners: MutableList<BtFileListener> by lazy { ArrayList<BtFileListener>() }

    /**
     * Any change of network type retries the tasks waiting for a network; disconnects are ignored.
     */
    val networkListener = object : NetworkState.NetworkListener {
        override fun onNetworkChanged(networkType: String) {
            resumeWaitingNetworkTasks()
        }

        override fun onDisconnected() {
        }
    }

    /**
     * Starts or pauses tasks until the running count matches DownloadConfig.maxDownloadTask;
     * called from onTaskUpdated after PAUSE, ERROR or SUCCESS.
     */
    fun balanceDownloadTasks() {
        val configMaxDownloadTask = DownloadConfig.maxDownloadTask
        val downloadStartCount = countRunningTasks()
        // This is computed again once the lock is held. With a limit of 3 and 1 running it is 2, so
        // at most two PENDING entries are handled.
        var availableTaskCount = configMaxDownloadTask - downloadStartCount
        c.logInfo(
            "DownloadDispatcher",
            "configMaxDownloadTask=${DownloadConfig.maxDownloadTask}, downloadStartCount=${countRunningTasks()}"
        )

        synchronized(lock) {
            availableTaskCount = configMaxDownloadTask - countRunningTasks()
            if (availableTaskCount > 0) {
                // Walks in list order, so entries nearer the front, which is the
                // TaskPriorityComparator order after a START, get the free slots first.
                for (taskInfo in runningTaskInfos) {
                    if (taskInfo.state != "PENDING") {
                        continue
                    }

                    if (availableTaskCount <= 0) {
                        break
                    }

                    // The slot is counted as used even when no task is registered for the key.
                    taskByKey[taskInfo.taskKey]?.start()
                    availableTaskCount--
                }
            } else if (availableTaskCount < 0) {
                // Walks back to front, so the tail is paused first; with a limit of 2 and 4
                // running the count is -2, and the last two running entries are paused.
                for (i in runningTaskInfos.size - 1 downTo 0) {
                    val taskInfo = runningTaskInfos[i]
                    if (!taskInfo.state.isRunningStatus()) {
                        continue
                    }

                    if (availableTaskCount >= 0) {
                        break
                    }

                    taskByKey[taskInfo.taskKey]?.pause()
                    availableTaskCount++
                }
            }
        }
    }

    /**
     * Counts START, RETRY and WAIT_NETWORK entries; Java monitors are reentrant, so callers
     * already holding lock can call this.
     */
    fun countRunningTasks(): Int {
        var count = 0
        synchronized(lock) {
            for (taskInfo in runningTaskInfos) {
                if (taskInfo.state.isRunningStatus()) {
                    count++
                }
            }
        }
        return count
    }

    // 开始、重试、等待网络状态都计为运行中
    fun String.isRunningStatus(): Boolean {
        return this == "START" || this == "RETRY" || this == "WAIT_NETWORK"
    }

    /**
     * Returns one shared LiveData, created on the first call; later calls return the same instance
     * and load nothing.
     */
    fun getLiveCompletedTasks(): MutableLiveData<List<TaskInfo>> {
        return synchronized(this) {
            // 加载已完成任务信息
            if (liveCompletedTasks == null) {
                val temp = MutableLiveData<List<TaskInfo>>()
                if (completedTaskInfos.isEmpty()) {
                    DownloadScopes.runScope.launch {
                        val completedTasks =
                            downloadDatabase.downloadInfoDao().getByStates("SUCCESS")
                        // Rows whose key already has a task object in taskByKey are skipped.
                        for (downloadInfo in completedTasks) {
                            val existTask = taskByKey[downloadInfo.taskKey]
                            if (existTask != null) {
                                continue
                            }

                            val taskInfo = TaskInfo.fromDbInfo(downloadInfo)
                            synchronized(lock) { completedTaskInfos.add(taskInfo) }
                        }
                        // postCompletedTasks re-enters getLiveCompletedTasks, which waits for this
                        // object's monitor until the first call has stored temp, so the loaded
                        // list reaches that same LiveData.
                        synchronized(lock) { postCompletedTasks() }
                    }
                } else {
                    temp.postValue(completedTaskInfos.toList())
                }
                liveCompletedTasks = temp
            }
            return@synchronized liveCompletedTasks!!
        }
    }

    /**
     * Creates the shared LiveData on first use, seeded with a copy of the current running list.
     */
    fun getLiveRunningTasks(): MutableLiveData<List<TaskInfo>> {
        return synchronized(this) {
            if (liveRunningTasks == null) {
                val temp = MutableLiveData<List<TaskInfo>>()
                temp.postValue(runningTaskInfos.toList())
                liveRunningTasks = temp
            }
            return@synchronized liveRunningTasks!!
        }
    }

    /**
     * A key keeps the same instance while it is observed; after its last observer is removed the
     * entry is dropped and a later call makes a new one.
     */
    fun getAutoManageLiveTaskInfo(taskKey: String): LiveData<TaskInfo> {
        return liveTaskInfoHolder.getOrPut(taskKey) { AutoManageLiveTaskInfo(taskKey) }
    }

    /**
     * The initial value is the BT task's file list; with no task, a BitTorrent row is restored
     * from the database first; an existing non-BT task gets no value.
     */
    fun liveAllBtFiles(taskKey: String): LiveData<List<BtFile>> {
        return liveBtFilesHolder.getOrPut(taskKey) {
            object : MutableLiveData<List<BtFile>>() {
                override fun removeObserver(observer: Observer<in List<BtFile>>) {
                    super.removeObserver(observer)

                    if (!hasObservers()) {
                        liveBtFilesHolder.remove(taskKey)
                    }
                }
            }.also { liveBtFile ->
                val task = taskByKey[taskKey]
                if (task is BtDownloadTask) {
                    liveBtFile.postValue(task.getFiles())
                } else if (task == null) {
                    // 尝试进行还原，然后查询种子文件信息
                    DownloadScopes.runScope.launch {
                        val downloadInfo = downloadDatabase.downloadInfoDao().getByTaskKey(taskKey)
                            ?: return@launch
                        if (downloadInfo.contentType == "application/x-bittorrent") {
                            val restoredTask =
                                BtModuleHelper.restore(downloadInfo, taskListener, downloadDatabase)
                            // Registers the restored task so later callbacks and selectBtFiles
                            // find it.
                            synchronized(lock) { taskByKey.put(taskKey, restoredTask) }
                            liveBtFile.postValue(restoredTask.getFiles())
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws for a non-BT task; for an unknown key nothing happens and callback is never invoked.
     */
    fun selectBtFiles(
        taskKey: String,
        btFiles: List<BtFile>,
        toDownload: Boolean,
        callback: (success: Boolean) -> Unit
    ) {
        val task = taskByKey[taskKey]
        if (task is BtDownloadTask) {
            task.setFilePriorities(btFiles, toDownload, callback)
        } else if (task != null) {
            throw RuntimeException("The task of taskKey=$taskKey is not a bt task")
        }
    }

    /**
     * Posts a copy so observers never see later in-place changes to the list.
     */
    fun postCompletedTasks() {
        getLiveCompletedTasks().postValue(completedTaskInfos.toList())
    }

    fun postRunningTasks() {
        getLiveRunningTasks().postValue(runningTaskInfos.toList())
    }

    /**
     * Guarded by the list's own monitor, not lock; onFileAdded holds that same monitor while
     * notifying.
     */
    fun addBtFileListener(l: BtFileListener) = synchronized(btFileCompleteListeners) { btFileCompleteListeners.add(l) }

    fun removeBtFileListener(l: BtFileListener) = synchronized(btFileCompleteListeners) { btFileCompleteListeners.remove(l) }

    fun resumeWaitingNetworkTasks() {
        synchronized(lock) {
            for (taskInfo in runningTaskInfos) {
                val task = taskByKey[taskInfo.taskKey] ?: continue
                if (taskInfo.state != "WAIT_NETWORK") {
                    continue
                }

                // Resumes when Wi-Fi is connected if wifiOnly is set, otherwise on
                // any connection.
                if (DownloadConfig.wifiOnly && NetworkState.isWifiConnected()
                    || DownloadConfig.wifiOnly.not() && NetworkState.isConnected()
                ) {
                    task.start()
                }
            }
        }
    }

    private class AutoManageLiveTaskInfo(private val taskKey: String) :
        MutableLiveData<TaskInfo>() {
        override fun removeObserver(observer: Observer<in TaskInfo>) {
            super.removeObserver(observer)

            if (!hasObservers()) {
                liveTaskInfoHolder.remove(taskKey)
            }
        }
    }

    private class TaskEventListener : TaskInfoChangeListener {

        /**
         * Posts to the per-key LiveData first, then updates the lists under lock, then sorts or
         * rebalances, and posts the running snapshot after the lock is released.
         */
        override fun onTaskUpdated(taskInfo: TaskInfo) {
            val taskKey = taskInfo.taskKey
            if (liveTaskInfoHolder.containsKey(taskKey)) {
                liveTaskInfoHolder[taskKey]?.postValue(taskInfo)
            }

            synchronized(lock) {
                when (taskInfo.state) {
                    "START" -> {
                        // contains and indexOf use TaskInfo.equals; a match is replaced in place,
                        // otherwise the info is inserted at the front.
                        if (runningTaskInfos.contains(taskInfo)) {
                            runningTaskInfos.set(runningTaskInfos.indexOf(taskInfo), taskInfo)
                        } else {
                            runningTaskInfos.add(0, taskInfo)
                        }
                    }

                    "PAUSE" -> {
                        if (runningTaskInfos.contains(taskInfo)) {
                            runningTaskInfos.set(runningTaskInfos.indexOf(taskInfo), taskInfo)
                        } else {
                            runningTaskInfos.add(0, taskInfo)
                        }
                    }

                    "SUCCESS" -> {
                        // A SUCCESS entry moves from the running list to the front of the
                        // completed list, which is posted at once.
                        if (completedTaskInfos.contains(taskInfo).not()) {
                            completedTaskInfos.add(0, taskInfo)
                        }
                        postCompletedTasks()
                        if (runningTaskInfos.contains(taskInfo)) {
                            runningTaskInfos.remove(taskInfo)
                        }
                    }

                    else -> {
                        if (runningTaskInfos.contains(taskInfo)) {
                            runningTaskInfos.set(runningTaskInfos.indexOf(taskInfo), taskInfo)
                        } else {
                            runningTaskInfos.add(0, taskInfo)
                        }
                    }
                }

                when (taskInfo.state) {
                    "START" -> {
                        // Only a START reorders the list, which sets the order
                        // balanceDownloadTasks walks.
                        runningTaskInfos.sortWith(TaskPriorityComparator.INSTANCE)
                    }

                    "PAUSE", "ERROR", "SUCCESS" -> {
                        // These states may free a slot or leave one over the limit, so the running
                        // count is rebalanced under the lock.
                        balanceDownloadTasks()
                    }
                }
            }
            postRunningTasks()
        }

        override fun onStateChanged(taskKey: String, runningTaskChanged: Boolean) {
            if (runningTaskChanged) {
                // 按并发上限启动或暂停该任务
                synchronized(lock) {
                    val task = taskByKey[taskKey]
                    task?.run {
                        // Null source and referrer are reported as empty strings, with type "bt".
                        val bt = downloadInfo!!
                        DownloadStatistics.instance.reportLaunch(
                            taskKey,
                            bt.downloadUrl.url,
                            bt.downloadSource ?: "",
                            bt.referrer ?: "",
                            "bt",
                            true
                        )
                        // Counted before this task starts: with a limit of 3 and 2 running it
                        // starts, with 3 running it is paused.
                        val runningTaskCount = countRunningTasks()
                        if (runningTaskCount < DownloadConfig.maxDownloadTask) {
                            start()
                        } else {
                            pause()
                        }
                    }

                    // Removes the first completed entry with this key, so a relaunched task does
                    // not appear in both lists.
                    for (info1 in completedTaskInfos) {
                        if (info1.taskKey == taskKey) {
                            completedTaskInfos.remove(info1)
                            break
                        }
                    }
                    postCompletedTasks()
                }
            }

            // Refreshes an observed BT file list after any state change, whether or not the
            // running set changed.
            if (liveBtFilesHolder.containsKey(taskKey)) {
                val task = taskByKey[taskKey]
                val liveBtFiles = liveBtFilesHolder[taskKey]
                if (task != null && liveBtFiles != null && task is BtDownloadTask) {
                    liveBtFiles.postValue(task.getFiles())
                }
            }
        }

        /**
         * Forwards each added file to every listener registered through addBtFileListener.
         */
        override fun onFileAdded(taskKey: String, btFile: BtFile) {
            synchronized(btFileCompleteListeners) { btFileCompleteListeners.forEach { it.onBtFile(taskKey, btFile) } }
        }
    }
}
